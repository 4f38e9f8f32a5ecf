/*
 * Handles the Text button of ExportTypeDialog by hiding the dialog first and then asking
 * MainWindowController to export with the format key "txt".
 */
package com.solnonia.s4s;

import com.solnonia.s4s.desktop.MainWindowController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextExportAction implements ActionListener
{
	private MainWindowController exporter;
	private ExportTypeDialog dialog;
	TextExportAction(ExportTypeDialog etd,MainWindowController mw)
	{
		this.dialog = etd;
		this.exporter = mw;
	}
	@Override
	public final void actionPerformed(ActionEvent evt)
	{

		// Close but Do not kill
		this.dialog.self.setVisible(false);
		this.exporter.exportFile("txt");
	}

}
