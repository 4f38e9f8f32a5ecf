/*
 * Each time the component it watches is shown, calls requestFocusInWindow on the license dialog's
 * dialog field, so that dialog can receive key presses without a click first.
 */
package com.solnonia.s4s;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FocusOnShowListener extends ComponentAdapter {

	// --- [ Fields ] ---------------------------------------------------------

	private LicenseInfoDialog owner = null;

	// --- [ Constructors ] ---------------------------------------------------

	FocusOnShowListener(final LicenseInfoDialog owner) {

		super();

		this.owner = owner;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void componentShown(final ComponentEvent cevt) {

		owner.dialog.requestFocusInWindow();
	}
}
