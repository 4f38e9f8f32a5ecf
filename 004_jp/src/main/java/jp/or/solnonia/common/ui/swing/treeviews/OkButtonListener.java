/*
 * Handles the OK button: it runs the dialog's overridable onOkPressed hook while the dialog is
 * still shown, then hides the dialog without clearing its images.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener {
	
	private TreePreviewDialog dialog = null;
	
	OkButtonListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.self.onOkPressed();
		dialog.self.setVisible(false);
	}
}
