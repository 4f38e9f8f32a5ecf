package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetZoomListener implements ActionListener {
	private S4SApp app;

	ResetZoomListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		// Delegates entirely to resetZoom, with no active-frame check.
		this.app.resetZoom();
	}
}
