/*
 * Records each mouse press on the frame's scroll pane by overwriting the Point passed in, so every
 * holder of that same instance sees the latest press position.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * マウス押下座標判定リスナー
 */
final class PressPointListener extends MouseAdapter {
	
	private Point point;
	private ScheduleFrame frame;
	
	PressPointListener(ScheduleFrame frame, Point point){
		super();
		this.frame = frame;
		this.point = point;
	}
	
	@Override
	public final void mousePressed(MouseEvent me) {
		this.point.setLocation(me.getPoint());
	}
}
