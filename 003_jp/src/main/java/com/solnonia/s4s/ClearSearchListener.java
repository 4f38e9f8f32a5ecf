/*
 * Clears the search text of the active frame's tree view when the action fires. It does nothing
 * when no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSearchListener implements ActionListener {
	private S4SApp app;

	ClearSearchListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		if( this.app.activeFrame != null) {
			this.app.activeFrame.getTreeView().setSearchText( (String)null );
		}
	}
}
