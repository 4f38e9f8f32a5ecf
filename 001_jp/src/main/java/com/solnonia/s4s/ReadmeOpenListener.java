/*
 * Opens README.tvm from the share folder's .s4s/system/docs directory with FileOpener.openFile,
 * then hides the about box.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;

/**
 * Linkリスナ
 */
final class ReadmeOpenListener implements ActionListener {

	// 
	/// The dialog.
	private AboutDialog dialog = null;
	
	/**
	 * @param inDialog the dialog.
	 */
	ReadmeOpenListener(AboutDialog inDialog) {
		this.dialog = inDialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		String shareFolder = Logger.getShareFolder();
		// Joined by plain string concatenation, so any separator must already end the share folder
		// string.
		String readmeFilename = Logger.resolvePath(shareFolder + ".s4s/system/docs/README.tvm");
		try {
			FileOpener.openFile(readmeFilename);
			// Hidden only when openFile returns normally; on any exception the dialog stays open
			// and the trace is printed.
			dialog.setVisible(false);
		} catch (Exception argEx) {
			Exception e = argEx;
			e.printStackTrace();
		}
	}
}
