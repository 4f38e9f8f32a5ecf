/*
 * Opens the product site in response to an action. The link is read from the app's menu messages
 * under Help/ProductSite/URL and opened with FileOpener.openLink.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.core.FileOpener;

final class ProductSiteListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;
	
	//
	/// Constructs a listener.
	ProductSiteListener(S4SApp inApp) {
		this.app = inApp;
	}
	
	// 
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		String path = app.menuMessages.getString("製品サイト", "Help/ProductSite/URL");
		
		try {
			FileOpener.openLink(path);
		} catch (IOException | URISyntaxException argEx) {
			Exception e = argEx;
			e.printStackTrace();
		}
	}
}
