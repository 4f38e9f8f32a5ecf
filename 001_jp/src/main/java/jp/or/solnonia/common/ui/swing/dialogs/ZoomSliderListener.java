/*
 * Applies the zoom slider to whichever body view of NodeDetailDialog is visible: the plain editor
 * gets a rescaled font, and the HTML pane a recomputed zoom.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.Font;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ZoomSliderListener implements ChangeListener {

	private NodeDetailDialog dialog = null;

	ZoomSliderListener(NodeDetailDialog owner)
	{
		dialog = owner;
	}

	@Override
	public final void stateChanged(ChangeEvent event) {
		if(dialog.bodyEditor != null && dialog.bodyEditor.isVisible())
		{
			// Slider 10 is 100%; e.g. base 18 at value 15 gives 27 points, with any fraction
			// truncated.
			int fontSize2 = (int) ( (float) dialog.fontSize * dialog.zoomSlider.getValue() / 10);
			dialog.bodyEditor.setFont(new Font("SansSerif", Font.PLAIN, fontSize2));
		}
		if(dialog.jfxEditor != null && dialog.jfxEditor.isVisible())
		{
			dialog.applyZoom();
		}
	}
}
