/*
 * Opens the manual-samples folder under the user's home with FileOpener, choosing a
 * language-suffixed folder for any language other than "ja"; an IOException is only printed.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;

final class ManualSamplesListener implements ActionListener {
	private S4SApp app;

	ManualSamplesListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent e) {
		String dir = Logger.getUserHome() + ".s4s/system/docs/manual/samples/";

		try {
			// For example, with language "en" the path ".../samples/" loses its trailing slash and
			// becomes ".../samples_en/".
			if (!Logger.getLanguage().equals("ja")) {
				if (dir.endsWith("/")) {
					dir = dir.substring(0, dir.length() - 1);
				}

				dir = dir + "_" + Logger.getLanguage() + "/";
			}

			FileOpener.openFile(dir);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    } 

}
