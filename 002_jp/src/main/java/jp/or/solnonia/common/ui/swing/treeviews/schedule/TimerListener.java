/*
 * Handles the panel's hold timer. On the first tick it stops the timer, so a held press reports
 * once, then passes the hovered task's node to the tree view through refresh.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * マウス長押しタイマーのリスナー
 */
final class TimerListener implements ActionListener {
	
	/** 処理対象スケジュールパネル */
	private SchedulePanel panel = null;
	
	/**
	 * 初期化済みのリスナーを返します。
	 * @param panel
	 */
	TimerListener(SchedulePanel panel){
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if( this.panel.holdTimer.isRunning() ){
			this.panel.holdTimer.stop();
			
			//選択タスクを通知
			this.panel.refresh();			
		}
	}
}
