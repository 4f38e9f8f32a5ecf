/*
 * Handles the activation button of TWMLicenseActivationDialog: it stores the result of the
 * dialog's activate() in its activated flag and hides the dialog only when that result is true.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActivateLicenseAction implements ActionListener
{
	
	private TWMLicenseActivationDialog dialog;
	ActivateLicenseAction(TWMLicenseActivationDialog dlg)
	{
		this.dialog = dlg;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) 
	{
		this.dialog.activated = this.dialog.activate();
		if( this.dialog.activated )
		{
			this.dialog.setVisible(false);
		}
	}

}
