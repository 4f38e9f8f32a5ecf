/*
 * Hides the preview dialog when the cancel button is pressed and frees its images, so nothing is
 * applied and the rendered preview is discarded.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener {

	private PreviewDialog dialog;

	CancelButtonListener(PreviewDialog dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// close screen when cancel clicked.
		dialog.self.setVisible(false);
		dialog.self.releaseImages();
	}
}
