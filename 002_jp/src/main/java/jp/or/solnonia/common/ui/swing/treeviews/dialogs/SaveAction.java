/*
 * Asks FileOpener to open the dialog's filePath. An IOException is printed to standard error and
 * shown to the user in an error message box with no parent window.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.FileOpener;

/**
 * 表示中のファイルを開く。
 */
final class SaveAction implements ActionListener {
	private ImageDialog dialog;

	SaveAction(ImageDialog dial) {
		dialog = dial;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			// An IOException is printed and reported to the user.
			FileOpener.openFile(dialog.filePath);
		} catch (IOException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}//class SaveAction
