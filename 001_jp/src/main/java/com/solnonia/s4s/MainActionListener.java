/*
 * Forwards every action event to the application's onPerspective method without reading the event.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;
	
	//
	/// Constructs a listener.
	MainActionListener(S4SApp inApp) {
		this.app = inApp;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		app.onPerspective();
	}

}
