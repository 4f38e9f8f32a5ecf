/*
 * Each time the component it listens to is shown, asks for keyboard focus on the license dialog's
 * thisDialog, so keys reach that dialog without a click first.
 */
package com.solnonia.s4s;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FocusOnShowAdapter2 extends ComponentAdapter {
	//
	/// The dialog.
	private LicenseInfoDialog licenseDialog = null;
	
	// 
	/**
	 * @param inLicenseDialog the dialog.
	 */
	FocusOnShowAdapter2(LicenseInfoDialog inLicenseDialog) {
		this.licenseDialog = inLicenseDialog;
	}
	
	
	@Override
	public final void componentShown(final ComponentEvent argE) {
		licenseDialog.thisDialog.requestFocusInWindow();
	}
}
