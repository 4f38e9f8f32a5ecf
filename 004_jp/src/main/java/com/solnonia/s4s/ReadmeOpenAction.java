/*
 * Opens the README file under the user's .s4s/system/docs folder with FileOpener after localizing
 * the file name. It hides the About dialog only when opening succeeds; on failure, the stack trace
 * is printed.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;

final class ReadmeOpenAction implements ActionListener
{
	private AboutDialog dialog;
	ReadmeOpenAction(AboutDialog adialog)
	{
		this.dialog = adialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The path is built by plain concatenation, so getUserHome() must already end with a
		// separator.
		String fn = AppEnvironment.getUserHome() + ".s4s/system/docs/README.tvm";		
		fn = AppEnvironment.localizeFileName(fn);	
		try {
			FileOpener.openFile(fn);
			this.dialog.setVisible(false);
		} catch (Exception ej) {
			ej.printStackTrace();
		}
	}

}
