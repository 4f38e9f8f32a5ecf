/*
 * Holds the owning dialog and the update enable radio button, and on each state change only reads
 * whether that button is selected.
 */
package com.solnonia.s4s;

import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class UpdateRadioStateListener implements ChangeListener {
	private PreferencesDialog owner;
	private JRadioButton enableRb;
	
	UpdateRadioStateListener(PreferencesDialog owner, JRadioButton enableRb) {
		this.owner = owner;
		this.enableRb = enableRb;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		enableRb.isSelected();
	}
}
