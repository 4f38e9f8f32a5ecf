/*
 * Handles the Tree on HTML button of ExportTypeDialog by hiding the dialog first and then asking
 * MainWindowController to export with the format key "thtml".
 */
package com.solnonia.s4s;

import com.solnonia.s4s.desktop.MainWindowController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TreeHtmlExportAction implements ActionListener
{
	
	private MainWindowController exporter;
	private ExportTypeDialog dialog;
	TreeHtmlExportAction(ExportTypeDialog etd,MainWindowController mw)
	{
		this.dialog = etd;
		this.exporter = mw;
	}
	@Override
	public final void actionPerformed(ActionEvent evt) 
	{
		
		// Close but Do not kill
		this.dialog.self.setVisible(false);
		this.exporter.exportFile("thtml");
	}

}
