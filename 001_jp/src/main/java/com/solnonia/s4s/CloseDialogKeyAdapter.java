/*
 * Closes an AboutDialog on Escape: each key press goes to GuiUtils.runOnEscape together with a new
 * CloseDialogKeyTask, which calls dismiss on the stored dialog.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class CloseDialogKeyAdapter extends KeyAdapter {
	//
	/// The dialog.
	final AboutDialog dialog;
	
	// 
	/**
	 * @param inDialog the dialog to set
	 */
	CloseDialogKeyAdapter(AboutDialog inDialog) {
		this.dialog = inDialog;
	}
	
	
	@Override
	public final void keyPressed(final KeyEvent argE) {
		GuiUtils.runOnEscape(argE, new CloseDialogKeyTask(this));
	}
}
