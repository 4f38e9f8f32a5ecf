/*
 * Opens the HTML manual under the user's home with the system's file opener, printing the stack
 * trace if opening fails.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;

final class ManualHtmlOpenListener implements ActionListener {

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void actionPerformed(final ActionEvent aev) {

		try {

			String macroFileName
				= AppEnvironment.getUserHome()
				+ ".s4s/system/docs/manual/MANUAL.tvm";

			// Every "tvm" in the path becomes "html", so MANUAL.tvm turns into MANUAL.html.
			String htmlName
				= macroFileName.replace("tvm", "html");

			String filePath = AppEnvironment.localizeFileName(htmlName);

			FileOpener.openFile(filePath);

		} catch (IOException e1) {

			e1.printStackTrace();
		}
	}
}
