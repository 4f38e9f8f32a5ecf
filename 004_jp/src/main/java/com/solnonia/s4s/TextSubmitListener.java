/*
 * When the action fires, reads the app's location field and passes its text unchanged to
 * app.openLocation, so empty text is sent on too.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextSubmitListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	TextSubmitListener(S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void actionPerformed(final ActionEvent aev) {

		String location = app.locationField.getText();

		app.openLocation(location);
	}
}
