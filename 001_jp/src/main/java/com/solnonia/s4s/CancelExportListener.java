/*
 * Hides the export dialog without starting any export; the dialog object is kept, so it can be
 * shown again later.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelExportListener implements ActionListener {
	private ExportDialog dialog;
	CancelExportListener(ExportDialog dialog) {
		this.dialog = dialog;
	}
	public final void actionPerformed(ActionEvent e) {
		dialog.self.setVisible(false);		
	}
}
