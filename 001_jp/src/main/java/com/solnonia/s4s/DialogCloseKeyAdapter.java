/*
 * Key adapter on the about box's thanks button; each key press goes to GuiUtils.runOnEscape along
 * with a new CloseDialogTask.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class DialogCloseKeyAdapter extends KeyAdapter {
	//
	/// The dialog.
	final AboutDialog dialog;
	
	// 
	/**
	 * @param inDialog the dialog to set
	 */
	DialogCloseKeyAdapter(AboutDialog inDialog) {
		// Kept package-private so CloseDialogTask can reach the dialog.
		this.dialog = inDialog;
	}
	
	
	@Override
	public final void keyPressed(final KeyEvent argE) {
		GuiUtils.runOnEscape(argE, new CloseDialogTask(this));
	}
}
