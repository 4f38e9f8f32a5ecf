/*
 * Calls the preview frame's resetNoOpIntervalCount each time the value of the scrollbar this
 * listener is registered on changes.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class HorizontalScrollResetListener implements AdjustmentListener {
	HorizontalScrollResetListener(TWMPicturePreviewFrame target) {
		frame = target;
	}

	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		frame.resetNoOpIntervalCount();
	}

	private TWMPicturePreviewFrame frame;
}
