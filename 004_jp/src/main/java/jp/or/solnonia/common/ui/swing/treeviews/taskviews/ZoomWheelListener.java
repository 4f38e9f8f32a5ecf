/*
 * Turns wheel rotation into zoom steps: positive rotation zooms out, and negative or zero rotation
 * zooms in.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class ZoomWheelListener implements MouseWheelListener {
	private TWMScheduleViewFrame frame;

	ZoomWheelListener(TWMScheduleViewFrame frame)
	{
		this.frame =frame;
	}

	@Override
	public final void mouseWheelMoved(MouseWheelEvent mwheel) {
		frame._OnZoom(mwheel.getWheelRotation()>0?true:false);
	}
}
