/*
 * When the window is closed from its frame, frees the preview images and clears the selected state
 * of the show-preview menu action.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PreviewCloseListener extends WindowAdapter {
	
	private PreviewDialog dialog = null;
	
	PreviewCloseListener(PreviewDialog dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.releaseImages();
		dialog.hidePreviewWindow();
	}
	
}
