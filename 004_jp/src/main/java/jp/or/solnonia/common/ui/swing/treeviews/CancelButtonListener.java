/*
 * Handles the preview dialog's cancel button by hiding the dialog and then flushing and dropping
 * both its preview image and its tree image.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener{
	
	private TreePreviewDialog dialog = null;
	
	CancelButtonListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.self.setVisible(false);
		dialog.self.clearImages();
	}
}
