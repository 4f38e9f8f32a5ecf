/*
 * Handles clicks and presses on the schedule pane. A left double click edits the hovered task. A
 * press records dragStart and starts the hold timer, which a release or leaving the pane stops.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.timeline.TimelineModel;

final class PaneMouseListener extends MouseAdapter {
	private TimelineModel model;
	private TWMSchedulePane pane;

	PaneMouseListener(TWMSchedulePane pane,TimelineModel model)
	{
		this.pane =pane;
		this.model =model;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {	//ダブルクリックでスケジュール編集
		if ((event.getButton()==MouseEvent.BUTTON1) && (event.getClickCount()==2)) {
			Point clickPoint =event.getPoint();
			// Marked elements are not edited, but the timeline is rebuilt from the tree either
			// way.
			if (pane.hoveredElement!=null && !pane.hoveredElement.isMarked()) {	//マークしてないノードが選択されていたら
				pane.openEditor(pane.hoveredElement,clickPoint.x,clickPoint.y);
			}
			// Runs after openEditor returns, which for the modal dialog is after it closes, so
			// edits show in the timeline.
			pane.treeView.populateTimeline(model);
			pane.repaint();
		}
		AppEnvironment.logDebug("Mouse Clicked.",1);
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		//マウスを押下した際に、起動位置をtaskPaneのpointerに保存する
		pane.dragStart.setLocation(event.getPoint());

		//ホールドASのタイマーを起動
		pane.holdTimer.start();
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		//タイマーが途中でリリースされれば、動作を停止
		super.mouseReleased(event);
		pane.holdTimer.stop();
	}

	@Override
	public final void mouseExited(MouseEvent event) {
		if (pane.holdTimer.isRunning()) {	//ペイン -->Exitで停止
			pane.holdTimer.stop();
		}
	}
}
