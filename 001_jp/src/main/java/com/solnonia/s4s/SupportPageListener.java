/*
 * Opens the support page link for the license dialog. The URL comes from the static
 * licenseMenuResource under the btnSupportPage/URL key and is opened with FileOpener.openLink.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.core.FileOpener;

final class SupportPageListener implements ActionListener {
	//
	/// The dialog.
	private LicenseInfoDialog licenseDialog = null;

	// 
	/**
	 * @param inLicenseDialog
	 */
	SupportPageListener(final LicenseInfoDialog inLicenseDialog) {
		this.licenseDialog = inLicenseDialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent arg0) {
		String path = LicenseInfoDialog.licenseMenuResource.getString("http://www.vendor.example/products/s4s/treeviews/support/index.html", "Dialogs/LicenseInfoDialog/btnSupportPage/URL");
		
		try {
			FileOpener.openLink(path);
		} catch (IOException | URISyntaxException argEx) {
			Exception e = argEx;
			e.printStackTrace();
		}

	}

}
