/*
 * Moves the current schedule pane's date range earlier by getDaysPerStep days and repaints, the
 * mirror of NextButtonListener; with no pane or model it does nothing.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.timeline.TimelineModel;

final class PreviousButtonListener implements ActionListener {
	private TWMScheduleViewFrame frame;

	PreviousButtonListener(TWMScheduleViewFrame frame)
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

		int skipDays =pane.getDaysPerStep(); //期間を取得
		// At the ThreeYears scale this shifts both ends 90 days back.
		TWMSchedulePane.shiftDates(-skipDays,timeline);
		pane.repaint();
	}
}
