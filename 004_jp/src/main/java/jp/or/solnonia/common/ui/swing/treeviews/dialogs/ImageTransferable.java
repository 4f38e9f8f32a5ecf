/*
 * Wraps one Image as a Transferable that offers exactly one flavor, DataFlavor.imageFlavor.
 * getTransferData returns the wrapped image, and isDataFlavorSupported compares against the
 * one-element array from getTransferDataFlavors.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

final class ImageTransferable implements Transferable {

    private Image image;

    public ImageTransferable(Image image) {
      this.image = image;
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      // With a null image, even imageFlavor ends in UnsupportedFlavorException.
      if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
        return image;
      }
      else {
        throw new UnsupportedFlavorException(flavor);
      }
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
      // A new array is built on every call, so a caller that changes it does not change later
      // results.
      DataFlavor[] flavors = new DataFlavor[1];
      flavors[0] = DataFlavor.imageFlavor;
      return flavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
      DataFlavor[] flavors = getTransferDataFlavors();
      for (int i = 0; i < flavors.length; i++) {
        if (flavor.equals(flavors[i])) {
          return true;
        }
      }
      return false;
    }
}
