package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the EULA dialog.
 */
final class StaticActionListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;
	
	/**
	 * Constructs a listener.
	 * 
	 * @param inApp
	 */
	StaticActionListener(final S4SApp inApp) {
		this.app = inApp;
	}
	
	@Override
	public final void actionPerformed(ActionEvent argE) {
		// A static call, independent of the stored application model.
		S4SApp.showEulaDialog();
	}
}
