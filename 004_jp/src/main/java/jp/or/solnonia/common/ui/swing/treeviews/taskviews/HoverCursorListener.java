/*
 * Hit-tests the pointer against each task bar row on mouse moves. On a hit it switches the pane's
 * cursor to a hand and records the hovered element in the pane. Moves that hit no bar are passed
 * on to the pane's grandparent. The first drag installs a DragScrollListener, which handles later
 * drags.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;

/*
 * マウスを動かした時のカーソル変更リスナー
 */
final class HoverCursorListener extends MouseMotionAdapter {
	final TWMSchedulePane owner;

	HoverCursorListener(TWMSchedulePane owner,TimelineModel timelineModel)
    {
    	this.owner =owner;
    	this.model =timelineModel;
    }

	private TimelineModel model;

	@Override
	public final void mouseMoved(MouseEvent mme)
	{
		Point mp =mme.getPoint();
		mp.translate(-model.getOrigin().x,-model.getOrigin().y);
		AppEnvironment.logDebug("Mouse Moved. ("+mp.x+","+mp.y+")",1);

		List<NaviItemPresenter> taskList =model.getTasks();
		int xOffset =model.getView().getOrigin().x;
		int yOffset =model.getView().getOrigin().y;
		int rowHeight =model.getView().getTaskHeight();
		float zoom =model.getView().getZoom();
		// yOffset starts one row above the view origin and grows by rowHeight for each row
		// checked; with rowHeight 20 and origin y 0, the first bar tests y -20 to 0 at zoom 1.
		yOffset-=rowHeight;

		//すべての四角形を回って、hitしたかどうかをテスト
		for (NaviItemPresenter navi : taskList) {
			Rectangle r =navi.getBounds();
			// Tasks without bounds or with an x of -1 are skipped and do not advance yOffset, so
			// such tasks take no row.
			if (r==null || r.x==-1) {
				continue;
			}

			Rectangle zoomedRect =new Rectangle((int)((r.x+xOffset)*zoom),(int)((yOffset)*zoom),(int)(r.width*zoom),(int)(rowHeight*zoom));

			if (zoomedRect.contains(mp)) //マウス座標が包含されるタスクバーを
			{
				AppEnvironment.logDebug("Hit!! ("+zoomedRect.x+","+zoomedRect.y+","+zoomedRect.width+","+zoomedRect.height+")",1);
				// The hit element is recorded on every hit, so moving straight from one bar to an
				// earlier one still records the new element.
				if (!owner.getCursor().equals(Cursors.HAND)) {
					owner.setCursor(Cursors.HAND);
				}
				//親リストに対し、選択したタスクバーの情報を記憶
				owner.hoveredElement=navi.getNode().getViewElement();
				return;
			}
			// On a miss, the cursor and the hover are reset for each row checked before a hit.
			if (!owner.getCursor().equals(Cursors.DEFAULT)) {
				owner.setCursor(Cursors.DEFAULT);
			}
			owner.hoveredElement=null;
			yOffset+=rowHeight; //次の行
		}

		//スケジュールView上でマウスがHitしなければ、上位コンテナにイベントをディスパッチ
		((TWMSchedulePane)mme.getSource()).getParent().getParent().dispatchEvent(mme);
	}

	@Override
	public final void mouseDragged(MouseEvent mme) {
		// One drag listener is added, on the first drag.
		if (dragScroll == null) {
			dragScroll = new DragScrollListener(this);
			owner.self.addMouseMotionListener(dragScroll);
		}
	}

	private DragScrollListener dragScroll;
}
