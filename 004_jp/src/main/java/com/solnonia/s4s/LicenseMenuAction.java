/*
 * Shows the license information dialog from the menu. The first call creates a modal
 * LicenseInfoDialog, keeps it in the app's desktopHelper field and centers it on the main frame;
 * later calls show that same instance again. The app title is refreshed afterwards.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class LicenseMenuAction implements ActionListener
{
	private S4SApp app;
	LicenseMenuAction(S4SApp sapp){
		this.app = sapp;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ex)
	{
		if( this.app.desktopHelper == null )
		{
			this.app.desktopHelper = new LicenseInfoDialog();
			String  opt	= "2026-01-30 00:00:00+0900";
			LicenseInfoDialog.setLicensePath(opt);
			this.app.desktopHelper.setModal(true);
			this.app.desktopHelper.setLocationRelativeTo(this.app.mainFrame);
			AppEnvironment.logDebug("****************** new lic dlg",1);
			// The dialog is modal, so this call blocks until the dialog is hidden.
			this.app.desktopHelper.setVisible(true);
		} else {
			AppEnvironment.logDebug("****************** recycled lic dlg",1);
			this.app.desktopHelper.setVisible(true);
		}
		// Runs only after the modal dialog returns on either branch, so the title is rebuilt after
		// the user closes the dialog.
		app.updateTitle();
	}

}
