/*
 * Action listener that disposes the preview frame given at construction; the event argument is not
 * read, so any action closes it.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseFrameAction implements ActionListener {
	
	private TWMPicturePreviewFrame frame;
	
	CloseFrameAction(TWMPicturePreviewFrame frame) {
		this.frame = frame;
	}
		
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		frame.dispose();
	}	
}
