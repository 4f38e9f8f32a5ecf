/*
 * Opens the product site through FileOpener.openLink, taking the address from app.menuMessages2
 * under the key Help/ProductSite/URL.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.system.FileOpener;

final class ProductSiteListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	ProductSiteListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void actionPerformed(final ActionEvent aev) {

		String linkUrl
			= app.menuMessages2.localize(
				"製品サイト",
				"Help/ProductSite/URL"
			);

		// An I/O or malformed-URI failure only prints a stack trace; the user sees no message.
		try {

			FileOpener.openLink(linkUrl);

		} catch (IOException | URISyntaxException e) {

			e.printStackTrace();
		}
	}
}
