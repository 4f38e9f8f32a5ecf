/*
 * Button handler that, when fired, asks the license dialog it was built with to open its
 * activation dialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActivateLicenseListener implements ActionListener {
	private LicenseInfoDialog dialog;

	ActivateLicenseListener(LicenseInfoDialog dialogIn) {
		this.dialog = dialogIn;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		dialog.showActivationDialog();
	}
}
