/*
 * Action handler that passes the preview frame's imagePath to FileOpener.openFile when the action
 * fires.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.system.FileOpener;

final class OpenImageFileListener implements ActionListener {
	OpenImageFileListener(TWMPicturePreviewFrame target) {
		frame = target;
	}
	public final void actionPerformed(ActionEvent e) {
		// Opens imagePath with FileOpener; an IOException is printed and reported to the user.
		try {
			// imagePath is read when the action fires, not when the listener is built.
			FileOpener.openFile(frame.imagePath);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			// With a null parent, JOptionPane places the dialog relative to a default frame rather
			// than the preview frame.
			JOptionPane.showMessageDialog(null, localIOException.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private TWMPicturePreviewFrame frame;
}
