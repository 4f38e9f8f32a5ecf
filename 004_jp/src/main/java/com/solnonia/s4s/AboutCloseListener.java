/*
 * Closes the about dialog when its action fires, as when the close button is clicked; close() only
 * hides the dialog, so the same instance can be shown again.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutCloseListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private AboutDialog dialog = null;

	// --- [ Constructors ] ---------------------------------------------------

	AboutCloseListener(final AboutDialog dialog) {

		this.dialog = dialog;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void actionPerformed(final ActionEvent e) {

		dialog.close();
	}
}
