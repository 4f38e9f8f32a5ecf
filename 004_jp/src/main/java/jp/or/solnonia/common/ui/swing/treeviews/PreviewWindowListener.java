/*
 * When the window closes, frees the dialog's images and then unchecks the show-preview-window
 * action, so the menu matches the closed window.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PreviewWindowListener extends WindowAdapter {
	
	private TreePreviewDialog dialog = null;
	
	PreviewWindowListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void windowClosing(WindowEvent e) {
		dialog.clearImages();
		dialog.closePreviewWindow();
	}
}
