/*
 * Passes each key press on the owning about dialog to GuiUtils.runOnEscape, together with a new
 * ShortcutRunnableA that wraps this adapter.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class ShortcutKeyAdapterA extends KeyAdapter {
	final AboutDialog owner;

	ShortcutKeyAdapterA(AboutDialog owner) {
		this.owner = owner;
	}

	public final void keyPressed(KeyEvent e) {
		GuiUtils.runOnEscape(e, new ShortcutRunnableA(this));
    } 

}
