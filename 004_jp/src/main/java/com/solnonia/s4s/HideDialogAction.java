/*
 * Closes TWMLicenseActivationDialog by hiding it through its self reference; it does not call
 * dispose, so the dialog object stays reusable.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogAction implements ActionListener
{
	private TWMLicenseActivationDialog dialog;
	HideDialogAction(TWMLicenseActivationDialog dlg)
	{
		this.dialog = dlg;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) 
	{
		this.dialog.self.setVisible(false);
	}

}
