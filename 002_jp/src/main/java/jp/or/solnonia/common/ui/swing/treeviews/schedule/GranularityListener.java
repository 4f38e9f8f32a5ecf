/*
 * Applies the granularity chosen in the frame's list to the panel's TaskTimeline scale, then
 * repaints the frame. A missing panel or model, or an index outside 0 to 6, changes nothing and
 * skips the repaint.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.or.solnonia.common.timeline.TaskTimeline;
import jp.or.solnonia.common.timeline.TimelineScale;

/**
 * スケジュール粒度選択リスナー
 */
final class GranularityListener implements ListSelectionListener {
	
	private ScheduleFrame frame;
	GranularityListener(ScheduleFrame frame){
		this.frame = frame;
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent arg0) {
		
		// Is -1 when nothing is selected, which falls to the default branch. The frame's
		// constructor selects index 4 before any panel exists, so that first call returns early
		// and leaves the scale untouched.
		int idx = this.frame.granularityList.getSelectedIndex();
		
		SchedulePanel panel = this.frame.getPanel();
		if ( panel == null ){ return ; }
		
		TaskTimeline model = panel.getModel();
		if ( model == null ){ return ; }
		
		switch(idx){
			//3年
			case 0:
				model.setScale(TimelineScale.ThreeYears);
				break;
			//2年
			case 1:
				model.setScale(TimelineScale.TwoYears);
				break;
			//1年
			case 2:
				model.setScale(TimelineScale.Year);
				break;
			//半年
			case 3:
				model.setScale(TimelineScale.HalfYear);
				break;
			//3か月
			case 4:
				model.setScale(TimelineScale.ThreeMonths);
				break;
			//2か月
			case 5:
				model.setScale(TimelineScale.TwoMonths);
				break;
			//1か月
			case 6:
				model.setScale(TimelineScale.Month);
				break;
			default:
				//ERROR!
				return ;
		}

		//スケジュールウィンドウを更新
		this.frame.repaint();
	}
}
