/*
 * Handles the mm button: it hides the export dialog first and then asks the shared controller to
 * export with the format string "mm", in that order.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.base.MainFrameController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FreeMindExportListener implements ActionListener {
	private MainFrameController exporter;
	private ExportDialog dialog;
	FreeMindExportListener(ExportDialog dialog, MainFrameController exporter) {
		this.dialog = dialog;
		this.exporter = exporter;
	}
	public final void actionPerformed(ActionEvent e) {
		dialog.self.setVisible(false);

		this.exporter.exportFormat("mm");
    }
}
