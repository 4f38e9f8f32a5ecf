/*
 * Opens the local HTML manual with the system's default handler when its button is clicked.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;

final class ManualButtonListener implements ActionListener {
	private S4SApp app;

	ManualButtonListener(S4SApp paramS4SApp) {
		this.app = paramS4SApp;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			String manualPath = AppEnv.getUserHome()
					+ ".s4s/system/docs/manual/MANUAL.tvm";
			// Here MANUAL.tvm becomes MANUAL.html. The path is then passed through
			// AppEnv.localizeFileName and opened, and an IOException is only printed.
			String htmlPath = manualPath.replace("tvm", "html");
			String localizedPath = AppEnv.localizeFileName(htmlPath);

			FileOpener.openFileDefault(localizedPath);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}
}
