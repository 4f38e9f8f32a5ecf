/*
 * Moves the app to its next perspective each time the action it is registered on fires.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PerspectiveCycleListener implements ActionListener {
	private S4SApp app; 
	
	PerspectiveCycleListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		app.cyclePerspective();
	}
}
