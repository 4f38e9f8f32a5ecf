/*
 * Switches the app into perspective mode each time the action it is registered on fires.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PerspectiveModeListener implements ActionListener {
	private S4SApp app;
	
	PerspectiveModeListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		app.setPerspectiveMode();
		
	}
}
