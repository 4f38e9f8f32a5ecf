/*
 * Refits the image with fitImageToFrame when the watched bean reports a change to its "maximum"
 * property and the frame's auto-fit checkbox is ticked.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PreviewMaximumChangeListener implements PropertyChangeListener {

	PreviewMaximumChangeListener(TWMPicturePreviewFrame target) {
		frame = target;
	}
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("maximum")) {
			if(frame.ckbAutoFit.isSelected()) frame.fitImageToFrame();
		}
	}
	private TWMPicturePreviewFrame frame;
}
