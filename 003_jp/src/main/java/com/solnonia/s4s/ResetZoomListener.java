package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetZoomListener implements ActionListener {
	private S4SApp app;

	ResetZoomListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		// Zooms the active view back to 100 percent; without an active frame nothing happens.
		if (this.app.activeFrame != null && this.app.activeFrame.getTreeView() != null) this.app.activeFrame.getTreeView().setScrollSteps(100);
	}
}
