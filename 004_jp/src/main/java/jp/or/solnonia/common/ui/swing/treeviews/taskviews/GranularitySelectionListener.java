/*
 * Maps the selected granularity index to a ScaleType on the current schedule pane's timeline, then
 * repaints the frame.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.or.solnonia.common.system.timeline.ScaleType;
import jp.or.solnonia.common.system.timeline.TimelineModel;

final class GranularitySelectionListener implements ListSelectionListener {
	private TWMScheduleViewFrame frame;

	GranularitySelectionListener(TWMScheduleViewFrame frame)
	{
		this.frame =frame;
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		// This is -1 when nothing is selected, which falls to the default branch and returns
		// without repainting.
		int selIdx =frame.granularityList.getSelectedIndex();

		TWMSchedulePane pane;
		// The constructor's setSelectedIndex(4) fires before any pane is set, so that first event
		// returns here.
		if ((pane=frame.getSchedulePane())==null) {
			return;
		}

		TimelineModel timeline;
		if ((timeline=pane.getModel())==null) {
			return;
		}

		// Indices follow GranularityListModel's label order; for example, index 4 selects
		// ThreeMonths.
		switch(selIdx) {
		case 0: timeline.setScaleType(ScaleType.ThreeYears);break;
		case 1: timeline.setScaleType(ScaleType.TwoYears);break;
		case 2: timeline.setScaleType(ScaleType.Year);break;
		case 3: timeline.setScaleType(ScaleType.HalfYear);break;
		case 4: timeline.setScaleType(ScaleType.ThreeMonths);break;
		case 5: timeline.setScaleType(ScaleType.TwoMonths);break;
		case 6: timeline.setScaleType(ScaleType.Month);break;
		default: return;
		}
		frame.repaint();
	}
}
