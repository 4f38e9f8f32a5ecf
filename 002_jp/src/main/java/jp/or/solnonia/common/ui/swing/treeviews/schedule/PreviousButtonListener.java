/*
 * Moves the shown date range backward by the panel's step size, then repaints. On the Year scale,
 * start and end both move 30 days earlier. A missing panel or model does nothing.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.timeline.TaskTimeline;

/**
 * 前へ戻るボタンの挙動を設定する。
 */
final class PreviousButtonListener implements ActionListener {
	
	private ScheduleFrame frame;
	PreviousButtonListener(ScheduleFrame frame){
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		
		SchedulePanel panel = this.frame.getPanel();
		if ( panel == null ){ return ; }
		
		TaskTimeline model = panel.getModel();
		if ( model == null ){ return ; }
		
		int days = panel.getStepDays();
		
		//過去へシフト
		SchedulePanel.shiftDates(days * (-1),model);
		
		//パネル描画更新
		panel.repaint();
	}
}
