/*
 * Shows the current system report in a modal, always-on-top text dialog titled with the string
 * given at construction and placed relative to the app's main frame.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMTextAreaDialog;

final class TextDialogListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	private String title = null;

	// --- [ Constructors ] ---------------------------------------------------

	TextDialogListener(final S4SApp app, final String title) {

		this.app   = app;
		this.title = title;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void actionPerformed(final ActionEvent aev) {

		// Fetched on every action, so each dialog shows the report as of that moment.
		String sysreport = AppEnvironment.getSystemReport();

		TWMTextAreaDialog tammd = new TWMTextAreaDialog();

		tammd.setTitle(title);
		tammd.setModal(true);
		tammd.setAlwaysOnTop(true);
		tammd.setText(sysreport);

		// Swing Dialog の表示
		tammd.setLocationRelativeTo(app.mainFrame);
		// Modal, so this call returns only when the dialog is closed.
		tammd.setVisible(true);
	}
}
