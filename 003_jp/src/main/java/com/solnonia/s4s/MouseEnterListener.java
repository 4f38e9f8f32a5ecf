/*
 * Refreshes the active frame whenever the mouse enters the component this is attached to, if a
 * frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseEnterListener extends MouseAdapter {
	private S4SApp app;
	
	MouseEnterListener(S4SApp app) {
		this.app = app;
	}

	public final void mouseEntered(MouseEvent event) {
		if( this.app.activeFrame != null) {
			this.app.activeFrame.refresh();
		}
	}
}
