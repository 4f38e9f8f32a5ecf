/*
 * Moves the shown date range forward by the panel's step size, then repaints the panel; on the
 * HalfYear scale that is 14 days. A missing panel or model does nothing.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.timeline.TaskTimeline;

/**
 * 次へ進むボタンの挙動を設定する。
 */
final class NextButtonListener implements ActionListener {
	
	private  ScheduleFrame frame;
	NextButtonListener(ScheduleFrame frame){
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		
		SchedulePanel panel = this.frame.getPanel();
		if ( panel == null ){ return ; }
		
		TaskTimeline model = panel.getModel();
		if ( model == null ){ return ; }
		
		final int days = panel.getStepDays();
		
		//未来へシフト
		SchedulePanel.shiftDates(days,model);
		
		//パネル描画更新
		panel.repaint();
	}
}
