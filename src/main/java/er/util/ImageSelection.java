/*
 * Wraps one image as clipboard content; a null image advertises no flavors. getTransferData
 * answers only the image flavor and throws UnsupportedFlavorException otherwise.
 */
package er.util;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transferable for an image on the clipboard; a null image offers no flavors (clears the clipboard).
 */
public class ImageSelection implements Transferable {

  private Image image;

  public ImageSelection(Image image) {
    this.image = image;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return image == null ? new DataFlavor[0] : new DataFlavor[] { DataFlavor.imageFlavor };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return image != null && DataFlavor.imageFlavor.equals(flavor);
  }

  /**
   * Going through isDataFlavorSupported makes a null image throw instead of returning null.
   */
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
    return image;
  }
}
