/*
 * Tries to enable the startup update check, and selects the paired disable button when consent is
 * refused.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

final class UpdateEnableListener implements ActionListener {
	private JRadioButton disableRb;
	
	UpdateEnableListener(JRadioButton disablesRb) {
		this.disableRb = disablesRb; 
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		boolean accepted = PreferencesDialog.applyUpdateCheck(true);
		// A false result means the privacy dialog was declined or the option node is missing.
		if (!accepted) {
			this.disableRb.setSelected(true);
		}
	}
}
