/*
 * Asks the user for a Twilog XML file and opens it with the twilog format. Before the dialog
 * appears, the desktop's selected frame becomes the app's active frame.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.ui.swing.treeviews.TreeInternalFrame;

/**
 * ファイルオープンリスナ
 */
final class OpenTwilogListener implements ActionListener {
	private S4SApp app;
	OpenTwilogListener(S4SApp app){
		this.app = app;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		String format = "twilog";
		// The selected frame, or null when none is selected, is stored even if the dialog is later
		// cancelled.
		app.activeFrame = (TreeInternalFrame)app.desktop.getSelectedFrame();
		JFileChooser fc = new JFileChooser();
		// The format is fixed, so only the twilog branch ever runs.
		switch (format){
		case "twilog":
			fc.setFileFilter(new FileNameExtensionFilter("ツイログファイル", "xml"));
			// The all-files filter is hidden, so only .xml files can be chosen.
			fc.setAcceptAllFileFilterUsed(false);
			if(fc.showOpenDialog(app.mainFrame) == JFileChooser.APPROVE_OPTION){
				app.openFileAs(fc.getSelectedFile().getPath(), format);
			}
			break;
		default:
		}
	}
}
