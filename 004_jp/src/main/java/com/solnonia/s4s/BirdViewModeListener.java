/*
 * Switches the app into bird-view mode each time the action it is registered on fires.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BirdViewModeListener implements ActionListener {
	private S4SApp app;
	
	BirdViewModeListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		app.setBirdViewMode();
	}
}
