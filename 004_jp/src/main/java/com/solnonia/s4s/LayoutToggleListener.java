/*
 * Toggles the app's layout each time the action it is registered on fires.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LayoutToggleListener implements ActionListener {
	private S4SApp app;

	LayoutToggleListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		app.toggleLayout();
	}

}
