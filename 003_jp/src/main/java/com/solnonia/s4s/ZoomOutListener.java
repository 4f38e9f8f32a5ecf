/*
 * Forwards the action to the app's zoomOut without checking for an active frame.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomOutListener implements ActionListener {
	private S4SApp app;

	ZoomOutListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		this.app.zoomOut();
	}
}
