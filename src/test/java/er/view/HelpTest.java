/*
 * Tests the Help menu of the running application. The About test queues a click on Help > About,
 * polls until an option pane is showing, checks that its message contains the version, then
 * answers it and checks that no pane is left. The Manual test checks that the item has exactly one
 * action listener, and that the configured manual path is an existing HTML page with the expected
 * title. helpItem looks items up by their English text, and shownPane finds the pane by scanning
 * every open window.
 */
package er.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import er.AppFixture;
import er.util.PropertyUtilities;

/** Job 29: Help > About and Help > Manual. */
class HelpTest {

	@Test
	void aboutShowsTheVersion() throws Exception {
		AppFixture.start();
		JMenuItem about = AppFixture.onEdt(() -> helpItem("About"));
		// The click is queued, not waited for, so this thread can poll for up to 100 × 50 ms for
		// the box to appear.
		SwingUtilities.invokeLater(about::doClick);
		JOptionPane pane = null;
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(50);
			pane = AppFixture.onEdt(HelpTest::shownPane);
		}
		assertNotNull(pane, "no About box");
		assertTrue(pane.getMessage().toString().contains("Version 1.0"), pane.getMessage().toString());
		AppFixture.answer("OK").join();
		AppFixture.idle();
		// Once the box has been answered and events are idle, no dialog with an option pane is
		// left showing.
		assertEquals(null, AppFixture.onEdt(HelpTest::shownPane));
	}

	@Test
	void manualIsTheShippedPage() throws Exception {
		AppFixture.start();
		assertTrue(AppFixture.onEdt(() -> helpItem("Manual").getActionListeners().length == 1));
		// the path the menu action hands to the browser (Menu.initHelp); the browser itself is not started here
		File manual = new File(new File(PropertyUtilities.getConfig("path.manual")).getAbsolutePath());
		assertTrue(manual.isFile(), manual.toString());
		assertTrue(Files.readString(manual.toPath()).contains("<title>XERDi Manual</title>"));
	}

	private static JMenuItem helpItem(String text) {
		// Menu items are found by their English text, so this helper only works while English is
		// the active language.
		for (Component m : Menu.getInstance().getComponents()) {
			if (m instanceof JMenu && "Help".equals(((JMenu) m).getText())) {
				for (Component i : ((JMenu) m).getMenuComponents()) {
					if (i instanceof JMenuItem && text.equals(((JMenuItem) i).getText())) {
						return (JMenuItem) i;
					}
				}
			}
		}
		throw new AssertionError("Help > " + text + " not found");
	}

	/**
	 * A showing JDialog counts only if the first component of its content pane is a JOptionPane.
	 */
	private static JOptionPane shownPane() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}
}
