package com.solnonia.s4s;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * KeyListener to move the focus of the locationField to the TreeViewPanel when
 * Tab key is pressed while the locationField has focus.
 */
final class TabFocusKeyListener implements KeyListener {
	//
	/// The application model.
	private S4SApp app = null;

	/**
	 * @param inApp the app to set
	 */
	TabFocusKeyListener(S4SApp inApp) {
		this.app = inApp;
	}

	@Override
	public final void keyPressed(final KeyEvent arg0) {
		// Tab reaches a KeyListener only when the field's focus traversal keys are disabled;
		// otherwise Swing consumes it.
		int keyCode = arg0.getKeyCode();

		// when Tab pressed while locationField has focus, the focus is moved to
		// TreeViewPanel.
		if (keyCode == KeyEvent.VK_TAB) {
			// Without an active document, Tab does nothing here.
			if (app.activeDocument != null) {
				app.activeDocument.getPanel().requestFocusInWindow();
			}
		}
	}

	@Override
	public final void keyReleased(final KeyEvent arg0) {
	}

	@Override
	public final void keyTyped(final KeyEvent arg0) {
	}

}
