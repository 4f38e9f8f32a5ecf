/*
 * Moves the current schedule pane's date range later by getDaysPerStep days and repaints. It
 * returns quietly when no pane or timeline model is set.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.timeline.TimelineModel;

final class NextButtonListener implements ActionListener {
	private TWMScheduleViewFrame frame;

	NextButtonListener(TWMScheduleViewFrame frame)
	{
		this.frame =frame;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		TWMSchedulePane pane;
		if ((pane=frame.getSchedulePane())==null) {
			return;
		}

		TimelineModel timeline;
		if ((timeline=pane.getModel())==null) {
			return;
		}

		int skipDays =pane.getDaysPerStep();

		TWMSchedulePane.shiftDates(skipDays,timeline);
		pane.repaint();
	}
}
