/*
 * Action listener that opens the directory containing the frame's image with FileOpener. It does
 * nothing when imagePath is null, and an IOException from opening is printed rather than shown.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;

final class OpenImageAction implements ActionListener {
	
	private TWMPicturePreviewFrame frame;
	
	OpenImageAction(TWMPicturePreviewFrame frame) {
		this.frame = frame;
	}
		
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		if (frame.imagePath == null) {
			return;
		}
		// The path passed to openFile is the parent path of the image, not the image file itself.
		String path = FileHelper.getParentPath(frame.imagePath);			
		try {
			FileOpener.openFile(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
