/*
 * When the watched component gains focus, selects all text in the app's location field, so typing
 * replaces it.
 */
package com.solnonia.s4s;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusSelectAllListener extends FocusAdapter {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	FocusSelectAllListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void focusGained(final FocusEvent fevt) {

		// Nothing happens if the field is missing or its text is null or empty; for "abc" the
		// selection becomes 0 to 3.
		if (app.locationField != null) {

			String cText = app.locationField.getText();

			if (cText != null && ! cText.equals("")) {

				app.locationField.setSelectionStart(0);
				app.locationField.setSelectionEnd(cText.length());
			}
		}
	}
}
