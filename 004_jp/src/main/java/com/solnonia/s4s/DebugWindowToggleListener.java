/*
 * Reacts to each state change of the debug-log checkbox by creating the shared debug log window on
 * first use and, if that window is showing, routing debug output to it.
 */
package com.solnonia.s4s;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.DebugLogDialog;

final class DebugWindowToggleListener implements ChangeListener {
	private PreferencesDialog owner;
	
	DebugWindowToggleListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void stateChanged(ChangeEvent c) {
		if (owner.debugWindow == null) {
			owner.debugWindow = new DebugLogDialog();
		}
		
		// While the window is hidden, toggling the box only ensures the window exists; the debug
		// level is left as it was.
		if (owner.debugWindow != null
				&& owner.debugWindow.isVisible()) {
			System.out.println("Debug window shown...");
			AppEnvironment.setDebugCallBack(owner.debugWindow);
			
			if (owner.debugLogCheckBox.isSelected()) {
				// Ticked means level 1 and unticked means 0, so the level follows the box only
				// while the log window is open.
				AppEnvironment.setDebugLevel(1);
			} else {
				AppEnvironment.setDebugLevel(0);
			}
		}
	}

}
