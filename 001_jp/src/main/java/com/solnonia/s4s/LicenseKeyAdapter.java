/*
 * Hands every key press on the license dialog to GuiUtils.handleEscape together with that dialog's
 * thisDialog component.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class LicenseKeyAdapter extends KeyAdapter {
	//
	/// The dialog.
	private LicenseInfoDialog licenseDialog = null;
	
	// 
	/**
	 * @param inLicenseDialog
	 */
	LicenseKeyAdapter(LicenseInfoDialog inLicenseDialog) {
		this.licenseDialog = inLicenseDialog;
	}
	
	
	@Override
	public final void keyPressed(final KeyEvent argE) {
		GuiUtils.handleEscape(licenseDialog.thisDialog, argE);
	}
}
