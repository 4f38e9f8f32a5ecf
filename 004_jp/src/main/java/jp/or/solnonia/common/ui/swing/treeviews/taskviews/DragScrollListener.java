/*
 * Turns drags on the schedule pane into scrolling. Each event is measured against the pane's
 * dragStart, and dragStart is then moved to the current point. Vertical motion moves the view
 * origin, and horizontal motion shifts the date range by one step.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import jp.or.solnonia.common.system.timeline.TimelineModel;

final class DragScrollListener extends MouseMotionAdapter {
	private HoverCursorListener listener;

	DragScrollListener(HoverCursorListener parent)
	{
		this.listener =parent;
	}

	@Override
	public final void mouseDragged(MouseEvent mme) {
		int currX =mme.getPoint().x;
		int currY =mme.getPoint().y;
		int deltaX= currX-listener.owner.dragStart.x;
		int deltaY= currY-listener.owner.dragStart.y;
		// dragStart is reset on every event, so motion under a tolerance is dropped rather than
		// carried into the next event.
		listener.owner.dragStart.setLocation(currX,currY);

		boolean needRepaint =false;

		//垂直方向スクロール
		final int TOLERANCE =2;
		if (Math.abs(deltaY)>TOLERANCE) {
			TimelineModel model =listener.owner.self.getModel();
			final Point scrollPos =model.getView().getOrigin();
			model.getView().setOrigin(scrollPos.x,scrollPos.y+deltaY);
			needRepaint =true;
		}

		//水平方向スクロール -->日付シフト
		final int HORIZONTAL_TOLERANCE =10;
		if (Math.abs(deltaX)>HORIZONTAL_TOLERANCE) {
			// Dragging right moves to earlier dates: at a 7-day step, a deltaX of 12 gives
			// shiftDates(-7).
			int shift =deltaX>0?-1:1;
			final int shiftDays =listener.owner.getDaysPerStep();
			TWMSchedulePane.shiftDates(shiftDays*shift,listener.owner.self.getModel());
			needRepaint =true;
		}

		if (needRepaint) {
			listener.owner.self.repaint();
		}
	}
}
