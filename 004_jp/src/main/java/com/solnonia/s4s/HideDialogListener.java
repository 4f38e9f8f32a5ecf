/*
 * Hides the license dialog's dialog when the action fires; it is only made invisible, not
 * disposed, so setVisible(true) can show it again.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private LicenseInfoDialog owner = null;

	// --- [ Constructors ] ---------------------------------------------------

	HideDialogListener(final LicenseInfoDialog owner) {

		this.owner = owner;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void actionPerformed(final ActionEvent arg0) {

		owner.dialog.setVisible(false);
	}
}
