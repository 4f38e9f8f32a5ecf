/*
 * Handles the Cancel button of ExportTypeDialog by hiding the dialog, so the same instance is kept
 * and can be shown again.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelExportAction implements ActionListener
{
	
	private ExportTypeDialog dialog;
	CancelExportAction(ExportTypeDialog etd)
	{
		this.dialog = etd;
	}
	@Override
	public final void actionPerformed(ActionEvent evt) 
	{
		// Close but Do not kill
		this.dialog.self.setVisible(false);
	}

}
