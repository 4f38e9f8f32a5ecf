/*
 * Shows the license agreement through S4SApp.showLicenseAgreement each time the action fires.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppMenuActionListener implements ActionListener {
	@Override public final void actionPerformed(final ActionEvent aev) {
		S4SApp.showLicenseAgreement();
	}
}
