/*
 * Runnable that fetches the latest version number from a remote check endpoint, with query
 * appended to the URL. When the number it receives is higher than the local version, it shows the
 * update-detected message over the application frame. Missing, malformed or negative answers end
 * the task without any message.
 */
package com.solnonia.s4s;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.http.HttpFetcher;
import jp.or.solnonia.common.ui.message.MessageDialogs;
import jp.or.solnonia.common.util.NumberUtils;

final class VersionCheckTask implements Runnable {
	
	// 
	/// The application model.
	private S4SApp app = null;
	//
	/// The query string for version checking.
	private String query = "";
	//
	/// The current local version number.
	private int localVersion = 0;
	
	// 
	/**
	 * @param inApp
	 * @param inQuery
	 * @param inLocalVersion
	 */
	VersionCheckTask(S4SApp inApp, String inQuery, int inLocalVersion) {
		this.app = inApp;
		this.query = inQuery;
		this.localVersion = inLocalVersion;
	}
	
	@Override
	public final void run() {
		String siteUrl = "http://vendor.example:15963/vercheck" + query;
		String resp = HttpFetcher.fetch(siteUrl, 5, 5);
		
		if (Logger.isVerbose()) {
			Logger.log("resp=" + resp, 1);
		}
		
		// Only a response starting with "RESULT: " is parsed; null or anything else ends the task
		// silently.
		if (resp != null && resp.startsWith("RESULT: ")) {
			// 前処理チェック
			String[] token = resp.split(":");
			if (token == null || token.length < 2 || token[1] == null) {
				return;
			}

			String param = token[1].trim();
			int sitever = NumberUtils.toInt(param);
			Logger.log("site ver=" + sitever, 1);
			
			// A negative site version ends the check before any comparison.
			if (sitever < 0) { return; }
			
			Logger.log("Update Check: sitever=" + sitever + " , localver=" + localVersion, 1);

			// Strictly greater, so equal versions such as 120 and 120 show nothing.
			if (sitever > localVersion) {

				Logger.log("Detected newer version app on the app-site. (" + sitever + " > "
						+ localVersion + ")", 1);
				
				boolean showDialog = true;
				String resourcePath = "/Categories/Info/UpdateDetected";
				MessageDialogs.show(Logger.getResourceManager().getMessageResources(), resourcePath,
						Logger.getApplication().getFrame(), showDialog);
				
			}
			
		}
	}

}
