package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.system.FileOpener;

final class OpenImageFileListener implements ActionListener {
	OpenImageFileListener(TWMPicturePreviewFrame target) {
		frame = target;
	}
	public final void actionPerformed(ActionEvent e) {
		// Opens imagePath with FileOpener; an IOException is only printed to standard error.
		try {
			FileOpener.openFile(frame.imagePath);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}

	private TWMPicturePreviewFrame frame;
}
