/*
 * Resets the selection held by the active frame's tree-view map controller. It does nothing when
 * no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSelectionListener implements ActionListener {
	private S4SApp app;

	ClearSelectionListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		if( this.app.activeFrame != null) {
			this.app.activeFrame.getTreeView().mapController.selection.reset();
		}
	}
}
