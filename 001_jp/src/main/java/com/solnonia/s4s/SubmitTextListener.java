/*
 * On submit, reads the location field's current text and passes it unchanged to the app's
 * setLocationFieldText.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubmitTextListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;
	
	// 
	/// Constructs a listener.
	SubmitTextListener(S4SApp inApp) {
		this.app = inApp;
	}
	
	// 
	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		String text = app.locationField.getText();
		app.setLocationFieldText(text);
	}

}
