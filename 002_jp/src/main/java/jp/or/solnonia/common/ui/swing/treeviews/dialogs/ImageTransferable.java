/*
 * Wraps one image for clipboard transfer, advertising only the standard image flavor.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * 転送可能なイメージ。
 */
final class ImageTransferable implements Transferable {
	private ImageDialog dialog;
	private Image image;

	public ImageTransferable(ImageDialog dial, Image mg) {
		super();
		dialog = dial;
		image = mg;
	}

	public final Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		// Any other flavor throws, and so does a null image, even though imageFlavor is still
		// advertised.
		if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
			return image;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public final DataFlavor[] getTransferDataFlavors() {
		// A new array is built on each call, so callers cannot alter the advertised flavors.
		DataFlavor[] flavor = new DataFlavor[1];
		flavor[0] = DataFlavor.imageFlavor;
		return flavor;
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		DataFlavor[] flavors = getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			if (flavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}
}//class ImageTransferable
