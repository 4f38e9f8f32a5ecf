/*
 * Menu action whose every click opens the application's network dialog, passing null, through the
 * S4SApp reference given at construction.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreferencesListener implements ActionListener {

	private S4SApp app = null;

	PreferencesListener(S4SApp app) {
		this.app = app;
	}

	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// ダイアログ表示
		this.app.openNetworkDialog(null);
	}
}
