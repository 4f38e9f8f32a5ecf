/*
 * Shows the dialog's debug log window when the button fires, and does nothing while no window has
 * been created yet.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugWindowOpenListener implements ActionListener {
	private PreferencesDialog owner; 
	
	DebugWindowOpenListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (owner.debugWindow != null) {
			owner.debugWindow.setVisible(true);
		}
	}
	
}
