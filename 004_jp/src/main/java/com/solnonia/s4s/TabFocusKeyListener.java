/*
 * Moves keyboard focus to the active frame's tree view when Tab is pressed; other keys, and Tab
 * with no active frame, do nothing.
 */
package com.solnonia.s4s;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class TabFocusKeyListener implements KeyListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	TabFocusKeyListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void keyTyped(final KeyEvent kevt) {}

	@Override
	public final void keyReleased(final KeyEvent kevt) {}

	@Override
	public final void keyPressed(final KeyEvent kevt) {

		int keyCode = kevt.getKeyCode();

		switch (keyCode) {

			// The key event is not consumed here, and requestFocusInWindow only asks for focus, so
			// the request can be refused.
			case KeyEvent.VK_TAB: if (app.activeFrame != null) {

				app.activeFrame
					.getTreeView().requestFocusInWindow();

			}
		}
	}
}
