/*
 * Hit-tests the mouse position against the task bars of a TimelineModel, sets the hover cursor and
 * SchedulePanel.selectedItem, and forwards unmatched moves to the panel's grandparent. On a drag
 * it attaches one DragMotionListener to the panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.fileopen.timeline.TimelineModel;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;

/**
 * マウス移動を処理します。
 *
 */
final class MouseMoveHandler extends MouseMotionAdapter {

	final SchedulePanel schedulePanel;
	private TimelineModel model;
	private DragMotionListener dragMotionListener;

	MouseMoveHandler(final SchedulePanel panel, final TimelineModel timelineModel) {
		this.schedulePanel = panel;
		this.model = timelineModel;
	}

	@Override
	public final void mouseMoved(final MouseEvent mouseEvent) {

		Point mousePoint = mouseEvent.getPoint();
		// Subtracting the model origin puts the point in the same coordinate space as the hit
		// boxes built below.
		mousePoint.translate(-this.model.getOrigin().x, -this.model.getOrigin().y);
		Logger.log("Mouse Moved. (" + mousePoint.x + "," + mousePoint.y + ")", 1);

		// マウス位置の当たり判定があればピッキング
		List<TreeEditor> editors = this.model.getTasks();
		int originX = this.model.getPainter().getOffset().x;
		int originY = this.model.getPainter().getOffset().y;
		int cellHeight = this.model.getPainter().getRowHeight();

		float zoomRate = model.getPainter().getZoom();
		// Rows start one cell above the painter offset. Each task with a drawable bar (x != -1)
		// takes one row, and tasks with null bounds or x == -1 take none.
		int y = originY - cellHeight;

		for (TreeEditor editor : editors) {

			Rectangle rect = null;
			if ((rect = editor.getBounds()) == null) {
				continue;
			}
			if (rect.x != -1) {
				int x = originX + rect.x;
				// Position and size are both scaled by zoom. For example, with offset (10,20),
				// rect.x 20, width 30, row height 20 and zoom 2, the first row has y=0 and the box
				// is (60,0,60,40).
				Rectangle hitBounds = new Rectangle((int) (x * zoomRate),
						(int) (y * zoomRate), (int) (rect.width * zoomRate),
						(int) (cellHeight * zoomRate));

				if (hitBounds.contains(mousePoint)) { // picking.
					Logger.log("Hit!! (" + hitBounds.x + "," + hitBounds.y + "," + hitBounds.width + ","
							+ hitBounds.height + ")", 1);

					if (!this.schedulePanel.getCursor().equals(Cursors.HOVER)) {
						this.schedulePanel.setCursor(Cursors.HOVER);
					}
					// The picked node is stored on every hit.
					this.schedulePanel.selectedItem = (GraphNode) editor.getElement().getNode();
					return;
				}
				// A miss on this row resets the cursor and selection before the next row is
				// tested, so after the loop both reflect no hit.
				if (!this.schedulePanel.getCursor().equals(Cursors.NORMAL)) {
					this.schedulePanel.setCursor(Cursors.NORMAL);
				}
				this.schedulePanel.selectedItem = null;
				y += cellHeight;
			}
		}
		// 当たりがなければ親の親へイベントを転送
		((SchedulePanel) mouseEvent.getSource()).getParent().getParent().dispatchEvent(mouseEvent);
	}

	// ドラッグ操作の処理
	@Override
	public final void mouseDragged(final MouseEvent mouseEvent) {
		if (this.dragMotionListener == null) {
			this.dragMotionListener = new DragMotionListener(this);
		}
		// Removing before adding keeps exactly one registration, however many drag events arrive;
		// panel is the SchedulePanel itself.
		this.schedulePanel.panel.removeMouseMotionListener(this.dragMotionListener);
		this.schedulePanel.panel.addMouseMotionListener(this.dragMotionListener);
	}
}
