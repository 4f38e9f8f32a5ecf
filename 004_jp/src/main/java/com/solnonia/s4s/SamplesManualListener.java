/*
 * Opens the samples folder of the manual under the user's home with the system's file opener.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;

final class SamplesManualListener implements ActionListener {

	@Override
	public final void actionPerformed(ActionEvent e) {

		String pathName 
			= AppEnvironment.getUserHome()
			+ ".s4s/system/docs/manual/samples/";

		try {

			// Japanese keeps the base folder; any other language gets a suffix, so "en" gives
			// samples_en/ instead of samples/.
			if (!AppEnvironment.getLanguage().equals("ja")) {

				if (pathName.endsWith("/")) {

					pathName
						= pathName.substring(0, pathName.length() - 1);
				}

				pathName += "_" + AppEnvironment.getLanguage() + "/";
			}

			FileOpener.openFile(pathName);

		} catch (IOException e1) {

			e1.printStackTrace();
		}
	}
}
