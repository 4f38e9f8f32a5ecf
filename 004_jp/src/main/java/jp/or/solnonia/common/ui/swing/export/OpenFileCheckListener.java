/*
 * Check-box handler that copies the open-after-export check box's state into the export dialog's
 * flag on every click.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenFileCheckListener implements ActionListener {
	private ExportDialog dialog;
	OpenFileCheckListener(ExportDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.setOpenAfterExport(dialog.openFileCheckBox.isSelected());
	}
}
