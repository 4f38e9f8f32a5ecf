/*
 * Shows the whole text from Logger.getLog in a modal, always-on-top text dialog centred over the
 * desktop pane. The dialog's title is the one given at construction.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TextAreaDialog;

final class TextInputDialogListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;
	//
	/// The dialog title.
	private String title = "";
	
	// 
	/// Constructs a listener.
	TextInputDialogListener(S4SApp inApp, String inTitle) {
		this.app = inApp;
		this.title = inTitle;
	}
	
	// 
	@Override
	public final void actionPerformed(final ActionEvent arge) {
		
		String log = Logger.getLog();
		
		TextAreaDialog dlg = new TextAreaDialog();
		dlg.setTitle(title);
		dlg.setModal(true);
		dlg.setAlwaysOnTop(true);
		
		dlg.showText(log);
		
		// Placed before it is shown so it first appears centred over the desktop pane.
		dlg.setLocationRelativeTo(app.desktopPane);

		// Modal, so actionPerformed blocks here until the log dialog is closed.
		dlg.setVisible(true);
	}
}
