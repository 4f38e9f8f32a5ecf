/*
 * Shows the debug log window when its button is pressed. Nothing happens while the window is still
 * null, that is, before DebugLogCheckListener has created it.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * デバッグウィンドウの表示ボタンのアクションリスナー
 * 
 *
 */
final class DebugWindowButtonListener implements ActionListener {
	private PreferencesDialog dialog;
	DebugWindowButtonListener(PreferencesDialog value){
		dialog = value;
	}
	public final void actionPerformed(ActionEvent e) {
		if (dialog.debugWindow != null) {
			dialog.debugWindow.setVisible(true);
		}
	}
}
