/*
 * Forwards the action to the app's zoomIn without checking for an active frame.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomInListener implements ActionListener {
	private S4SApp app;

	ZoomInListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		this.app.zoomIn();
	}
}
