/*
 * Handles pointer motion over the tree view: hover highlighting, touch selection, view panning,
 * and feedback plus edge auto-scroll during a node drag. mouseDragged picks one mode per event
 * from touch mode, mapModel.dragging and navigation settings. Panning and auto-scroll both add a
 * clamped delta to scrollOffset and move the offset anchor that mousePressed set. The armed flag
 * it writes on dragState tells TreeMouseListener.mouseReleased whether the pointer stayed over the
 * dragged node.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.swing.cursor.CursorSet;
import jp.or.solnonia.common.ui.swing.dialogs.InlineTextField;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.search.NodeSearchUtil;

/**
 * ドラッグに関するマウスモーションリスナです。
 */
final class TreeMouseMotionListener implements MouseMotionListener {
	private TreeViewPanel treeView;
	private TreeViewDragSupport dragState;

	TreeMouseMotionListener(TreeViewDragSupport dragState,
			TreeViewPanel treeView) {
		this.dragState = dragState;
		this.treeView = treeView;
	}

	/**
	 * pressed is set on every drag event. Only one of the three modes below runs, and each ends
	 * with a return.
	 */
	@Override
	public final synchronized void mouseDragged(MouseEvent e) {
		GraphNode currentNode = treeView.mapModel.currentNode;

		ZoomStyle op = treeView.mapModel.getOptions();
		dragState.pressed = true;
		treeView.resetMiniToolBox();

		Point v = e.getPoint();
		Point v2 = new Point(v);

		// In touch mode without a drag, dragging over a Body node selects it instead of panning.
		if (treeView.isTouchPanelMode() && !treeView.mapModel.dragging) {
			Point vz = treeView.mapModel.toLocal(v2);
			NodeSearchUtil hit = treeView.mapModel.searchNode("Main,Stickey", vz, false,
					treeView.touchZoomStep);
			GraphNode actionTarget = hit.startView;
			if (actionTarget != null
					&& actionTarget.getNodeStyle() == NodeStyle.Body) {
				treeView.mapModel.panel.setCursor(CursorSet.MOVE);
				treeView.onNodeSelected(actionTarget);
				treeView.repaint();
				return;
			}
		}

		if (treeView.isNavigationEnabled()
				&& (treeView.scrollPane != null)
				&& !treeView.mapModel.dragging) { // スクロールパン処理
			// Read-only views never pan.
			if (treeView.isReadOnly())
				return;
			treeView.resetMiniToolBox();

			// The delta is measured from the last anchor, which is moved at the end, so each event
			// scrolls only by the new movement. Anchor (200,150) with pointer (210,140) gives
			// deltas 10 and -10.
			int deltax = v2.x - treeView.mapModel.offset.x;
			int deltay = v2.y - treeView.mapModel.offset.y;

			// savedOffset gets the same Point object as scrollOffset, so the += below also shows
			// through savedOffset.
			treeView.mapModel.savedOffset = treeView.mapModel.scrollOffset;

			GraphNode root = (GraphNode) treeView.getRootNode().getContent();
			Dimension mushroomSize = root.getSize();
			Dimension screenSize = treeView.getParent().getSize();

			// The clamped result is added to scrollOffset as an increment, not used as the new
			// offset.
			Point off = TreeViewDragSupport.clampScrollOffset(screenSize, mushroomSize,
					treeView.mapModel.scrollOffset.x,
					treeView.mapModel.scrollOffset.y, deltax, deltay);

			treeView.mapModel.scrollOffset.x += off.x;
			treeView.mapModel.scrollOffset.y += off.y;

			treeView.mapModel.offset.setLocation(v2);

			InlineTextField timer = ((InlineTextField) treeView
					.getEditField());
			timer.relocate();
			treeView.repaint();

			if (treeView.viewListener != null) {
				treeView.viewListener.notifyChanged();
			}
			return;
		}

		// Node-drag mode: the cursor shows the kind of drop at the pointer, and the view
		// auto-scrolls near the edges.
		if (treeView.isNavigationEnabled() && treeView.isActive() && treeView.mapModel.dragging) { // レイヤーの移動処理

			Point vz = treeView.mapModel.toLocal(v2);
			NodeSearchUtil hit = treeView.mapModel.searchNode("Main,Stickey", vz, true,
					treeView.touchZoomStep);
			GraphNode actionTarget = hit.startView;

			// Hovering over the dragged node itself arms the touch release path in mouseReleased;
			// moving onto anything else clears armed again.
			if ((actionTarget != null) && (currentNode != null)
					&& actionTarget.equals(currentNode)) {
				Logger.log("Dragging on ownself. ignored.", 1);
				if (treeView.isTouchPanelMode()) {
					// タッチ操作ではドラッグが終わるまでポップアップを閉じない
					dragState.armed = true;
				} else { 
					treeView.resetMiniToolBox();
				}
				treeView.mapModel.panel.setCursor(CursorSet.FORBIDDEN);
				return;
			}
			if (treeView.isTouchPanelMode()) {
				dragState.armed = false;
			}
			
			treeView.resetMiniToolBox();

			if (actionTarget != null) {
				// During a drag, rootNode follows whatever node is under the pointer.
				treeView.mapModel.rootNode = actionTarget;
			}
			if ((actionTarget != null)
					&& (actionTarget.getNodeStyle() == NodeStyle.Bottom)) { // 直後に挿入する場合
				// The Bottom cursor is set only for non-editable targets; otherwise the cursor
				// stays as it was.
				if (!TreeEditor.isEditable(actionTarget)) {
					if (op.copyMode)
						treeView.mapModel.panel
								.setCursor(CursorSet.BOTTOM_COPY);
					else
						treeView.mapModel.panel.setCursor(CursorSet.BOTTOM);
				}
				Logger.logMessage("********* Bottom Dragging");

			} else if ((actionTarget != null)
					&& (actionTarget.getNodeStyle() == NodeStyle.Left)) { // 直前に挿入する場合

				if (op.copyMode)
					treeView.mapModel.panel.setCursor(CursorSet.INSERT_COPY);
				else
					treeView.mapModel.panel.setCursor(CursorSet.INSERT);
				Logger.logMessage("********* insert Dragging");

			} else if ((actionTarget != null)
					&& (actionTarget.getNodeStyle() == NodeStyle.Right)) { // 右側に見えるのインサートマーク

				if (op.copyMode)
					treeView.mapModel.panel.setCursor(CursorSet.INSERT_COPY);
				else
					treeView.mapModel.panel.setCursor(CursorSet.INSERT);
				Logger.logMessage("********* insert Dragging");
			} else if (actionTarget != null) {
				// A plain drop is shown as allowed only on a sibling, meaning same parent, not the
				// parent and not the node itself. Every other target gets the forbidden cursor.
				if ((actionTarget != currentNode.getParent())
						&& (actionTarget.getParent() == currentNode.getParent())
						&& (!actionTarget.equals(currentNode))) { // 反対側に見えるの末尾に挿入する場合
					if (op.copyMode)
						treeView.mapModel.panel.setCursor(CursorSet.DROP_COPY);
					else
						treeView.mapModel.panel.setCursor(CursorSet.DROP);
				} else {
					treeView.mapModel.panel.setCursor(CursorSet.FORBIDDEN);
				}

				Logger.logMessage("********* Normal Dragging");

			} else {
				treeView.mapModel.panel.setCursor(CursorSet.FORBIDDEN);
			}

			int deltax = v2.x - treeView.mapModel.offset.x;
			int deltay = v2.y - treeView.mapModel.offset.y;

			Dimension dim = treeView.scrollPane.getViewport().getSize();
			// Margin of 120 px inside the viewport. For 800x600, the inner area is
			// (120,120,560,360). Pointer x=100 scrolls by 15 unless it is moving right, and x>680
			// scrolls by -15 unless it is moving left.
			Rectangle schArea = new Rectangle(8 * 15, 8 * 15, dim.width - 8
					* 30, dim.height - 8 * 30);

			if (!schArea.contains(v2)) {
				if (v2.x < (8 * 15)) {
					if (deltax > 0) {
						deltax = 0;
					} else {
						deltax = 15;
					}
				} else if (v2.x > (8 * 15) + schArea.width) {
					if (deltax < 0) {
						deltax = 0;
					} else {
						deltax = -15;
					}
				}

				if (v2.y < (8 * 15)) {
					if (deltay > 0) {
						deltay = 0;
					} else {
						deltay = 15;
					}
				} else if (v2.y > (8 * 15) + schArea.height) {
					if (deltay < 0) {
						deltay = 0;
					} else {
						deltay = -15;
					}
				}

				GraphNode root = (GraphNode) treeView.getRootNode().getContent();

				Dimension mushroomSize = root.getSize();

				Dimension scrSize = treeView.getParent().getSize();

				Point off = TreeViewDragSupport.clampScrollOffset(scrSize, mushroomSize,
						treeView.mapModel.scrollOffset.x,
						treeView.mapModel.scrollOffset.y, deltax, deltay);

				Point posZoom = new Point(v2);
				posZoom.translate(off.x, off.y);

				// Seven parent hops reach the enclosing window-level component, so any change in
				// the containment hierarchy alters this check. Scrolling is skipped when the
				// screen pointer is outside it.
				Rectangle mapArea = treeView.getParent().getParent()
						.getParent().getParent().getParent().getParent()
						.getParent().getBounds();

				Point mapPosOnScreen = treeView.getParent().getParent()
						.getParent().getParent().getParent().getParent()
						.getParent().getLocationOnScreen();

				mapArea.translate(mapPosOnScreen.x, mapPosOnScreen.y);

				PointerInfo mse = MouseInfo.getPointerInfo();

				if (!mapArea.contains(mse.getLocation())) {
					Logger.log(
							"View scroll ignored: Dragging is out of app rect. ",
							1);
					return;
				}

				treeView.mapModel.scrollOffset.x += off.x;
				treeView.mapModel.scrollOffset.y += off.y;

				// The anchor moves only when an auto-scroll happens.
				treeView.mapModel.offset.setLocation(v2);

				treeView.editField.relocate();
				treeView.repaint();
			}
			Logger.log("/ ** NodeInDrag", 2);
			return;
		}
	}

	/**
	 * Hover highlighting: the hit, or null, is passed to onNodeSelected on every move, except in
	 * read-only views.
	 */
	@Override
	public final synchronized void mouseMoved(MouseEvent e) {
		TreeViewDragSupport th = dragState;
		
		if (treeView.isReadOnly())
			return;

		Point v = e.getPoint();
		Point v2 = new Point(v);

		Point vz = treeView.mapModel.toLocal(v2);
		NodeSearchUtil hit = treeView.mapModel
				.searchNode("Main,Stickey", vz, false, treeView.touchZoomStep);
		GraphNode actionTarget = hit.startView;

		treeView.onNodeSelected(actionTarget);
		treeView.repaint();
	}
}
