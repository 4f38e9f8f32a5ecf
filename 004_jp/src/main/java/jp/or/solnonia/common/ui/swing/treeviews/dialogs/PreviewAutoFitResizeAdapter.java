/*
 * On each resize of the watched component, while the frame's auto-fit checkbox is ticked, resets
 * the frame's no-op interval count and refits the image with fitImageToFrame.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PreviewAutoFitResizeAdapter extends ComponentAdapter {
	PreviewAutoFitResizeAdapter(TWMPicturePreviewFrame target) {
		frame = target;
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		if(frame.ckbAutoFit.isSelected()) {
			frame.resetNoOpIntervalCount();
			frame.fitImageToFrame();
		}
	}

	private TWMPicturePreviewFrame frame;
}
