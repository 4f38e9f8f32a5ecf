/*
 * Passes each key press to UiUtils.onEscape together with a DisposeRunnable built from this
 * listener; dialog is package-visible so that runnable can reach it.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class EscapeKeyListener extends KeyAdapter {
	final ImageDialog dialog;

	EscapeKeyListener(ImageDialog d) {
		dialog = d;
	}

	public final void keyPressed(KeyEvent keyEvent) {
		UiUtils.onEscape(keyEvent,new DisposeRunnable(this));
	}
}//class EscapeKeyListener
