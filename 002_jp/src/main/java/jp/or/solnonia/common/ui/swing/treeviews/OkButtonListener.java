/*
 * Runs the dialog's apply step and then hides it. Unlike cancel, this leaves the cached images in
 * place.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener {

	private PreviewDialog dialog;

	OkButtonListener(PreviewDialog dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.self.apply();
		dialog.self.setVisible(false);
	}
}
