/*
 * Cancel-button handler: hides the export dialog and, if a tree view was set on it, gives keyboard
 * focus back to that view.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener {
	private ExportDialog dialog;
	CancelButtonListener(ExportDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.dialog.setVisible(false);
		if (dialog.treeView != null) {
			dialog.treeView.requestFocus(true);
		}
	}
}
