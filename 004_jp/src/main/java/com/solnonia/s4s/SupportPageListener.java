/*
 * Opens the support page through FileOpener.openLink, taking its address from the static
 * LicenseInfoDialog.helpMessages under the key Dialogs/LicenseInfoDialog/btnSupportPage/URL; a
 * failure only prints a stack trace.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.system.FileOpener;

final class SupportPageListener implements ActionListener {

	@Override public final void actionPerformed(final ActionEvent e) {

		String befPag
			= LicenseInfoDialog.helpMessages.localize(
				"http://www.vendor.example/products/s4s/treeviews/support/index.html",
				"Dialogs/LicenseInfoDialog/btnSupportPage/URL"
			);

		try {

			FileOpener.openLink(befPag);

		} catch (IOException | URISyntaxException e1) {

			e1.printStackTrace();
		}
	}
}
