/*
 * Forwards every mouse click it receives to the app's near-sighted mode switch, using the app
 * given at construction.
 */
package com.solnonia.s4s;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AppMouseClickListener extends MouseAdapter {
	private S4SApp app;
	
	AppMouseClickListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void mouseClicked(MouseEvent event) {
		app.setNearSightedMode();
	}
}
