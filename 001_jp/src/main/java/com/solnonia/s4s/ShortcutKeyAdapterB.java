/*
 * Passes each key press to GuiUtils.runOnEscape together with a new ShortcutRunnableB, which
 * closes the dialog through this adapter's owner field.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class ShortcutKeyAdapterB extends KeyAdapter {
	final AboutDialog owner;

	ShortcutKeyAdapterB(AboutDialog owner) {
		this.owner = owner;
	}

	public final void keyPressed(KeyEvent e) {
		GuiUtils.runOnEscape(e, new ShortcutRunnableB(this));
    } 

}
