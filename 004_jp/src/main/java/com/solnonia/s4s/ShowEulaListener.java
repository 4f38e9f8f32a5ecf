/*
 * Button handler that shows the license agreement through the application's static method.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowEulaListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		S4SApp.showLicenseAgreement();
	}
}
