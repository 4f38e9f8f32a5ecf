/*
 * Turns mouse button events on a SchedulePanel into actions. A primary-button double-click opens
 * the edit dialog for the task that HoverListener last stored in the panel's selectedItem, then
 * asks the owning tree view to update the schedule and repaints. A press stores its point in the
 * panel's lastPoint and starts the hold timer. Release or leaving the panel stops the timer, so
 * TimerListener only fires for a press held that long.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.TaskTimeline;

/**
 * マウスクリック時のリスナー
 */
final class ClickListener extends MouseAdapter {
	
	private TaskTimeline model = null;
	private SchedulePanel panel = null;
	
	/**
	 * 処理済みのリスナーを生成します。
	 * @param panel
	 */
	ClickListener(SchedulePanel panel ,TaskTimeline model){
		super();
		this.panel = panel;
		this.model = model;
	}
	
	@Override
	public final void mouseClicked(MouseEvent me) {
		if ( (me.getButton()==MouseEvent.BUTTON1) && (me.getClickCount() == 2) ){
			Point point = me.getPoint();
			if ( this.panel.selectedItem != null ){				
				
				//タスク表示設定ダイアログを呼び出す
				if ( !this.panel.selectedItem.isReadOnly() ){
					this.panel.showDetailDialog(this.panel.selectedItem,point.x, point.y);
				}
			}
			// Runs on every primary double-click, whether or not a task was hit. The dialog is
			// modal, so this runs only after it closes and the schedule sees any edits.
			this.panel.owner.updateSchedule(this.model);
			this.panel.repaint();
		}
		AppEnvironment.logDebugAt("Mouse Clicked.",1);
	}
	
	@Override
	public final void mousePressed(MouseEvent me) {
		// DragListener measures its first drag delta from this point.
		this.panel.lastPoint.setLocation(me.getPoint());
		//タイマーを開始
		this.panel.holdTimer.start();
	}
	
	@Override
	public final void mouseReleased(MouseEvent arg0) {
		super.mouseReleased(arg0);
		//タイマー停止
		this.panel.holdTimer.stop();
	}
	
	@Override
	public final void mouseExited(MouseEvent arg0) {
		if(this.panel.holdTimer.isRunning()){
			this.panel.holdTimer.stop();;	
		}
	}
}
