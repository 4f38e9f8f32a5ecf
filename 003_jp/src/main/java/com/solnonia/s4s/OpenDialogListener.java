/*
 * Opens the open dialog as a modal, always-on-top window, but only while some frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Open Dialogの表示用
 */
final class OpenDialogListener implements ActionListener {
	private S4SApp app;

	OpenDialogListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		if(this.app.activeFrame != null) {
			// The dialog is built from the static S4SApp.instance rather than from the app field.
			OpenDialog openDialog = new OpenDialog(S4SApp.instance);
			openDialog.setAlwaysOnTop(true);
			openDialog.setModal(true);
			// Modality is set before showing because setVisible on a modal dialog blocks until the
			// dialog closes.
			openDialog.setVisible(true);	// modal で表示
		}
	}
}
