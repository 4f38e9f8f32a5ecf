package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyImageAction implements ActionListener {
	
	private TWMPicturePreviewFrame frame;
	
	CopyImageAction(TWMPicturePreviewFrame frame) {
		this.frame = frame;
	}
		
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// Puts frame.orgImage on the system clipboard. frame.clipboardOwner is the clipboard owner and is
		// told when another copy replaces it.
		ImageTransferable content = new ImageTransferable(frame.orgImage);
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		clip.setContents(content, frame.clipboardOwner);
	}	
}
