package er.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a file path or URL with the desktop's browser.
 */
public class BrowserLauncher {

  public static void openURL(String url) throws IOException {
    URI uri;
    try {
      // Text that doesn't parse as a URI, such as a path with spaces, is treated as a file path.
      uri = new URI(url);
    } catch (Exception e) {
      uri = null;
    }
    // no scheme (a drive letter like "C:" is no scheme either)
    if (uri == null || uri.getScheme() == null || uri.getScheme().length() < 2)
      uri = new File(url).toURI();
    // Any failure of the Desktop API falls back to the platform command.
    try {
      if (Desktop.isDesktopSupported()) {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
          desktop.browse(uri);
          return;
        }
      }
    } catch (Exception e) {
      // fall back to the system commands below
    }
    String[] cmd;
    if (Util.isWindowsSystem())
      cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
    else if (Util.isMacSystem())
      cmd = new String[] { "open", uri.toString() };
    else
      cmd = new String[] { "xdg-open", uri.toString() };
    // The process isn't waited for; only a failure to start it throws IOException.
    Runtime.getRuntime().exec(cmd);
  }
}
