/*
 * Checks for a newer release: fetches a version page over HTTP using the query given at
 * construction, parses the number after "RESULT: " and, when it exceeds the local version, shows
 * the update item dialog from the beta store.
 */
package com.solnonia.s4s;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.net.HttpFetcher;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;

final class VersionCheckTask implements Runnable {

	// --- [ Fields ] ---------------------------------------------------------

	private String query = null;

	private int localVersion = -1;

	// --- [ Constructors ] ---------------------------------------------------

	VersionCheckTask(final String param, final int localVersion) {

		this.query        = param;
		this.localVersion = localVersion;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void run() {

		String vcSiteBaseUrl = "http://vendor.example:15963";

		String vcSiteUrl = vcSiteBaseUrl + "/vercheck" + this.query;

		final String resp
			= HttpFetcher.fetchPage(vcSiteUrl, 5, 5);

		if (AppEnvironment.isDevel()) {

			AppEnvironment.logDebug("resp=" + resp, 1);
		}

		// A missing response, or one without the RESULT prefix, ends the check silently.
		if ((resp == null) || (! resp.startsWith("RESULT: "))) return;

		// For "RESULT: 12" the split gives ["RESULT", " 12"], and trimming the second part yields
		// 12.
		String splv[] = resp.split(":");

		if ((splv == null) || (splv.length < 2) || (splv[1] == null))
			return;

		int sitever = -1;

		AppEnvironment.logDebug("site ver=" + (
			sitever = CharTypes.stringToInt(splv[1].trim())),
			1
		);

		// A negative parsed version ends the check.
		if (sitever < 0) {

			return;
		}

		AppEnvironment.logDebug(
			"Update Check: sitever=" + sitever + " , localver=" + localVersion,
			1
		);

		// Only a strictly higher site version shows the dialog; an equal one does nothing.
		if (sitever > localVersion) {

			AppEnvironment.logDebug(
				"Detected newer version app on the app-site. ("
					+ sitever + " > " + localVersion
					+ ")",
				1
			);

			NaviItemPresenter.showItemDialog(
				AppEnvironment.getSettings().getBetaStore(),
				"/Categories/Info/UpdateDetected", 
				AppEnvironment.getTreeModel().getSubStore(),
				true
			);
		}
	}
}
