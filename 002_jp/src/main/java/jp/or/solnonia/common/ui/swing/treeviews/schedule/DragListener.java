/*
 * Pans the schedule while the mouse is dragged. Vertical motion moves the renderer's origin by the
 * same number of pixels. Horizontal motion shifts the shown date range by one getStepDays step.
 * HoverListener installs it once, and it shares that listener's panel and its lastPoint with
 * ClickListener.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import jp.or.solnonia.common.timeline.TaskTimeline;

/**
 * ドラッグ操作検知リスナー
 */
final class DragListener extends MouseMotionAdapter {
	
	private HoverListener hoverListener;
	
	/**
	 * 処理済みのリスナーを生成します。 
	 */
	DragListener(HoverListener hoverListener){
		this.hoverListener = hoverListener;
	}
	
	/**
	 * マウスドラッグ時のイベント
	 */
	@Override
	public final void mouseDragged(MouseEvent me) {
		
		final int x = me.getPoint().x;
		final int y = me.getPoint().y;
		final int w = x - this.hoverListener.panel.lastPoint.x;
		int h = y - this.hoverListener.panel.lastPoint.y;
		// lastPoint moves on every event, even below the thresholds, so each event's delta is
		// judged alone and small moves never add up.
		this.hoverListener.panel.lastPoint.setLocation(x, y);	
		
		boolean change = false;
		
		/* ドラッグ方向に応じた、原点移動 */
		if (Math.abs(h) > 2 ){
			
			TaskTimeline model = this.hoverListener.panel.self.getModel();
			Point origin = model.getRenderer().getOrigin();
							
			model.getRenderer().setOrigin(origin.x, origin.y + h);
			
			change = true;
		}
		
		if (Math.abs(w) > 10 ){
			//マウスドラッグ方向
			int dir = ( w > 0 ) ? ( -1 ):( 1 );
			
			//Step Days
			int days = this.hoverListener.panel.getStepDays();
			
			SchedulePanel.shiftDates(days*dir,this.hoverListener.panel.self.getModel());
			
			change = true;
		}
		
		if (change) {
			//再描画
			this.hoverListener.panel.self.repaint();
		}
	}	
}
