package er.util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for JFileChooser that accepts directories and files with one of the added extensions.
 * Filters are compared by identity (no equality by content).
 */
public class ExampleFileFilter extends FileFilter {

  private ArrayList<String> extensions = new ArrayList<String>();
  private String description;

  /**
   * Adds an extension without the dot, e.g. "eer".
   */
  public void addExtension(String extension) {
    // Stored lowercased, so matching in accept ignores case.
    extensions.add(extension.toLowerCase());
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public boolean accept(File f) {
    // Directories are always accepted so the chooser can navigate.
    if (f.isDirectory()) return true;
    String name = f.getName();
    int i = name.lastIndexOf('.');
    // Only the text after the last dot counts: "a.tar.gz" is checked as "gz". Names without a dot
    // are rejected.
    return i >= 0 && extensions.contains(name.substring(i + 1).toLowerCase());
  }
}
