/*
 * When the window is closed, flushes and drops both preview images. It then calls
 * closePreviewWindow, which unticks the show-preview action so its toggle shows the window as
 * closed.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter{

	private PreviewDialog owner = null;

	WindowCloseListener(PreviewDialog dialog){
		super();
		owner = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent e){

		if(owner.previewImage != null){
			owner.previewImage.flush();
			owner.previewImage = null;
		}

		if(owner.zoomedImage != null){
			owner.zoomedImage.flush();
			owner.zoomedImage = null;
		}

		owner.closePreviewWindow();

	};

}
