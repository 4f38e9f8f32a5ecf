/*
 * Calls dismiss on the AboutDialog it was built with each time its button fires; AboutDialog
 * attaches it to the close button.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ダイアログ、closeボタンのリスナ
 */
final class CloseDialogListener2 implements ActionListener {
	// 
	/// The dialog.
	private AboutDialog dialog = null;
	
	/**
	 * コンストラクタ
	 * @param inDialog ダイアログ
	 */
	CloseDialogListener2(AboutDialog inDialog) {
		this.dialog = inDialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		dialog.dismiss();
	}
}
