/*
 * Builds the path of the manual file under the user's home, localizes it with
 * AppEnvironment.localizeFileName and passes the result to app.test.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class ManualOpenListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	ManualOpenListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void actionPerformed(final ActionEvent aev) {

		String macroFileName
			= AppEnvironment.getUserHome()
			+ ".s4s/system/docs/manual/MANUAL.tvm";

		// Unlike the HTML manual, this .tvm path is handed to the app rather than to the system's
		// file opener.
		String filePath
			= AppEnvironment.localizeFileName(macroFileName);

		app.test(filePath);
	}
}
