/*
 * When the action fires, reads the app's location field and hands its text to app.openLocation as
 * it is, with no check for empty text.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextFieldSubmitListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	TextFieldSubmitListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void actionPerformed(final ActionEvent aev) {

		String location = app.locationField.getText();

		app.openLocation(location);
	}
}
