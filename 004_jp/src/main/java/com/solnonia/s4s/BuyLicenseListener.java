/*
 * Button handler that looks up the purchase page address through the license dialog's shared help
 * message shell and opens it with FileOpener.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.system.FileOpener;

final class BuyLicenseListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		String buyLicense = LicenseInfoDialog.helpMessages.localize("http://vendor.example/products/s4s/en/treeviews/purchase/index.html",
				"Dialogs/LicenseInfoDialog/BtnBuyLicense/URL");
		try {
			FileOpener.openLink(buyLicense);
		} catch (IOException | URISyntaxException ex) {
			ex.printStackTrace();
		}
	}
}
