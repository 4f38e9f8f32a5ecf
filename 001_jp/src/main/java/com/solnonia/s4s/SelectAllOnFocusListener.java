/*
 * On focus gain, selects the whole text of the app's location field. Nothing happens if the field
 * or its text is null, or the text is empty.
 */
package com.solnonia.s4s;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class SelectAllOnFocusListener extends FocusAdapter {
	//
	/// The application model.
	private S4SApp app = null;
	
	//
	/// Constructs the listener.
	SelectAllOnFocusListener(S4SApp inApp) {
		super();
		this.app = inApp;
	}
	
	@Override
	public final void focusGained(final FocusEvent argE) {

		if (app.locationField != null) {
			
			String text = app.locationField.getText();
			if (text != null && !text.equals("")) {
				// Selects from 0 to the length, so "hello" gets 0 to 5.
				app.locationField.setSelectionStart(0);
				app.locationField.setSelectionEnd(text.length());
			}
			
		}

	}

}
