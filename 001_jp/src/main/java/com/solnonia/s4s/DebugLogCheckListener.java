/*
 * Creates the debug log window the first time the debug-log checkbox fires a change event. Only
 * while that window is visible does it route logging to the window, with level 1 when the box is
 * ticked and level 0 when it is not.
 */
package com.solnonia.s4s;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.DebugLogWindow;

final class DebugLogCheckListener implements ChangeListener {
	private PreferencesDialog e;
	DebugLogCheckListener(PreferencesDialog value) {
		e = value;
	}
	public final void stateChanged(ChangeEvent arg0) {
		// PreferencesDialog ticks this box after registering this listener, so that first event
		// already builds the window that DebugWindowButtonListener needs.
		if (e.debugWindow == null) {
			// ログ表示ウィンドウを作成する。
			e.debugWindow = new DebugLogWindow();
		  }
		if (e.debugWindow != null) {
			if (e.debugWindow.isVisible()) {
				System.out.println("Debug window shown...");
				Logger.setDebugWindow(e.debugWindow);
				if(e.debugLogCheckBox.isSelected()) {
					Logger.setDebugLevel(1);
				} else {
					Logger.setDebugLevel(0);
				}
			}
		}
	}
}
