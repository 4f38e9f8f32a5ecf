/*
 * Turns clicks, presses, releases and exits on the tree view into node selection, link opening,
 * inline editing, expand and collapse, sibling paging and the start and end of node drags.
 * mousePressed hit-tests the pointer and decides whether a drag begins by setting
 * mapModel.dragging and mapModel.currentNode. mouseReleased reads those two fields, and the armed
 * flag that the motion listener sets, to drop the node, select it, or show the mini toolbox.
 * mouseExited hands an active drag that leaves the viewport to Swing drag-and-drop. The dragState
 * object is shared with TreeMouseMotionListener, and most other state lives on treeView.mapModel.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.swing.cursor.CursorSet;
import jp.or.solnonia.common.ui.swing.dialogs.LinkEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.search.NodeSearchUtil;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * マウス操作に関するイベントリスナです。
 */
final class TreeMouseListener implements MouseListener {
	private TreeViewPanel treeView;
	/**
	 * Shared with the motion listener: pressed and armed are written there, and armed is read in
	 * mouseReleased.
	 */
	private TreeViewDragSupport dragState;

	TreeMouseListener(TreeViewDragSupport dragState,
			TreeViewPanel treeView) {
		this.dragState = dragState;
		this.treeView = treeView;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {

	}

	/**
	 * Hit-tests in map coordinates, then runs the first branch whose button, node style and click
	 * conditions match. The hit, or null, is stored as currentNode at the end, unless an early
	 * return in the OpenCloseIcon or OutRight branch skips that step.
	 */
	@Override
	public final synchronized void mouseClicked(MouseEvent e) {

		Logger.log("/ Start.", 3);
		treeView.resetMiniToolBox();

		if (treeView.windowPopupMenu != null)
			treeView.windowPopupMenu.setVisible(false);

		treeView.editField.finishInput();
		Point v = new Point(e.getPoint());
		Point vz = treeView.mapModel.toLocal(v);

		Logger.log("/ mse:(" + vz.x + "," + vz.y + ") ofst:("
				+ treeView.mapModel.scrollOffset.x + ","
				+ treeView.mapModel.scrollOffset.y + ")", 2);

		NodeSearchUtil hit = treeView.mapModel.searchNode("Main,Stickey", vz, false,
				treeView.touchZoomStep);
		GraphNode actionTarget = hit.startView;

		// isTouch lets a single click act like a double click in the first branch.
		boolean isTouch = TreeViewPanel.sharedTimer.isSelected(actionTarget);
		Logger.log("clickcount=" + e.getClickCount(), 3);

		if (actionTarget == null) {
			Logger.log("no selected node.", 3);
		}
		// Set on every click, whichever branch runs.
		treeView.mapModel.dirty = true;
		// Branch order matters: a double click on a fixed Body node fails this test and reaches
		// the next branch, so it is only selected.
		if (treeView.isActive() && e.getButton() == MouseEvent.BUTTON1
				&& actionTarget != null && (isTouch || e.getClickCount() == 2)
				&& actionTarget.getNodeStyle() == NodeStyle.Body
				&& (!actionTarget.isFixed())) {
			if (e.getClickCount() == 1)
				Logger.log("!!!clickcount=" + e.getClickCount(), 3);

			treeView.mapModel.selectNode(actionTarget);
			treeView.resetMiniToolBox();

			// Keeps the previous root as detailNode when a different node was hit.
			if (treeView.mapModel.rootNode != null
					&& !treeView.mapModel.rootNode.equals(actionTarget)) {
				treeView.detailNode = treeView.mapModel.rootNode;
			}

			try {
				MapNode action = (MapNode) actionTarget.getUserObject();
				String linkPath = action.getAttribute("System.Link", "FileLink");
				String linkURL = action.getAttribute("System.Link", "URLLink");

				// When the desktop is unsupported, a linked node goes to the else branch and is
				// edited like plain text. With the desktop supported, a link opens only while
				// isTouch is true; otherwise nothing more happens here.
				if ((linkPath != null || linkURL != null)
						&& Desktop.isDesktopSupported()) {
					// If a node has both links, the file link wins.
					if (linkPath != null && isTouch) {
						Logger.log("##DoubleClicked on FileLink", 1);
						treeView.openLink(actionTarget);
					} else if (linkURL != null && isTouch) {
						Logger.log("##DoubleClicked on URLLink", 1);
						FileOpener.openLink(linkURL);
					}
				}
				else {
					Logger
							.log("##DoubleClicked on Normal TextNode",
									1);
					treeView.mapModel.selectorView.setMultiSelect(false);
					treeView.mapModel.selectorView.select(actionTarget, true);
					treeView.mapModel.refreshNode(null, true);
					treeView.mapModel.prevNode = actionTarget;
					// prevNode and rootNode both move to the clicked node before the second
					// refresh, recenter and inline edit.
					treeView.mapModel.rootNode = actionTarget;
					treeView.mapModel.refreshNode(null, true);
					treeView.recenter();
					treeView.repaint();
					treeView.getEditController().handleEvent(
							"instantEditNode", actionTarget,
							null, false);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		} else if (treeView.isActive() && e.getButton() == MouseEvent.BUTTON1
				&& actionTarget != null
				&& actionTarget.getNodeStyle() == NodeStyle.Body) { // クリック 選択対象切替
			// オブジェクト選択
			treeView.popupNode = null;
			// Holding Shift adds to the selection instead of replacing it.
			treeView.mapModel.selectorView.setMultiSelect(e.isShiftDown());
			treeView.mapModel.selectorView.select(actionTarget, true);

			treeView.mapModel.rootNode = actionTarget;
			treeView.mapModel.selectNode(actionTarget);

			treeView.mapModel.refreshNode(null, true);
			treeView.recenter();
			treeView.repaint();

			treeView.afterMove(actionTarget);
		} else if (treeView.isActive() && e.getButton() == MouseEvent.BUTTON1
				&& actionTarget != null
				&& actionTarget.getNodeStyle() == NodeStyle.CommentShowHideIcon) {
			treeView.popupNode = null;
			actionTarget.setCommentVisible(!actionTarget.isCommentVisible());
			treeView.setModified(true);
			treeView.mapModel.selectNode(actionTarget);
			treeView.mapModel.refreshNode(null, true);
			treeView.recenter();
			treeView.repaint();
		} else if (treeView.isActive() && e.getButton() == MouseEvent.BUTTON1
				&& actionTarget != null
				&& actionTarget.getNodeStyle() == NodeStyle.OpenCloseIcon) {
			// Icons under 16 px tall ignore the click; this return also skips the currentNode
			// update at the end.
			if (actionTarget.getBounds().height < 16) { // 最小アイコンサイズ以下の場合はボタンのクリックを無視する
				return;
			}
			treeView.popupNode = null;
			treeView.setNodeOpen(actionTarget, !actionTarget.isExpanded());

		} else if (treeView.isActive() && e.getButton() == MouseEvent.BUTTON1
				&& actionTarget != null
				&& actionTarget.getNodeStyle() == NodeStyle.OutLeft) {

			treeView.mapModel.selectNode(actionTarget);
			ContentNode parent = (ContentNode) actionTarget.getParent();

			// Steps the parent's offset back and centres the previous sibling. For example,
			// clicking the child at index 3 centres the child at index 2, or the clicked node if
			// getChild returns null.
			if ((parent != null) && !DiagramView.isLeftEnd(actionTarget)) {
				parent.decrementOffset();

				GraphNode restoreView = parent.getChild(actionTarget
						.getIndex() - 1);

				treeView.mapModel.refreshNode(null, true);
				if (restoreView != null) {
					treeView.centerNode(restoreView);
				} else {
					treeView.centerNode(actionTarget);
				}
				treeView.repaint();
			}

		} else if (treeView.isActive() && e.getButton() == MouseEvent.BUTTON1
				&& actionTarget != null
				&& actionTarget.getNodeStyle() == NodeStyle.OutRight) {

			treeView.mapModel.selectNode(actionTarget);
			ContentNode parent = (ContentNode) actionTarget.getParent();

			if ((parent != null) && !DiagramView.isRightEnd(actionTarget)) {
				ZoomStyle op = treeView.mapModel.getOptions();

				GraphNode[] visible = parent.toChildArray(false, false, false,
						!parent.isExpanded());

				// A null child array returns early and leaves currentNode unchanged.
				if (visible == null) {
					return;
				}

				treeView.logChildren(parent);

				// current is the index after the target. A target at index 2 of 5 gives 3, so
				// visible[3] is centred. A target at index 4 gives 5, which equals the length, so
				// nothing moves. A target not found gives 0, so the block below is skipped.
				int current = DiagramView.indexOf(visible, actionTarget) + 1;
				if (current <= 0) {
					current = 0;
				}

				GraphNode nextActive = null;

				if ((current > 0) && (current < visible.length)) {
					nextActive = visible[current];
					parent.advanceOffset(op.offsetStep);
					treeView.logChildren(parent);

					treeView.mapModel.refreshNode(null, true);

					if (nextActive != null) {
						treeView.centerNode(nextActive);
						TreeEditor.logNode("next:", nextActive);
					} else {
						treeView.centerNode(actionTarget);
						TreeEditor.logNode("selected:", nextActive);
					}
					treeView.repaint();

				}
			}
		}

		treeView.mapModel.currentNode = actionTarget;
	}

	/**
	 * Resets press bookkeeping and stores the press point. It arms a drag unless the hit is an
	 * OutLeft or OutRight pager, which clears currentNode. A press on empty space changes neither
	 * dragging nor currentNode.
	 */
	@Override
	public final synchronized void mousePressed(MouseEvent e) {

		dragState.pressed = false;
		dragState.pressTime = (new Date()).getTime();
		TreeViewDragSupport.updatePressTime(dragState, 0L);
		dragState.lastPoint = e.getPoint();

		treeView.mapModel.pressHandled = false;
		treeView.mapModel.panel.setCursor(CursorSet.GRAB);

		Logger.log(
				"/ mse:(" + e.getPoint().x + "," + e.getPoint().y + ") ofst:("
						+ treeView.mapModel.scrollOffset.x + ","
						+ treeView.mapModel.scrollOffset.y + ")", 3);

		Point v = new Point(e.getPoint());
		Point vz = treeView.mapModel.toLocal(v);

		NodeSearchUtil hit = treeView.mapModel.searchNode("Main,Stickey", vz);
		GraphNode actionTarget = hit.startView;

		MapNode mu = null;

		if (actionTarget != null)
			mu = (MapNode) actionTarget.getUserObject();

		if (actionTarget != null) {
			if (treeView.mapModel.currentNode != null) {
				Logger.log("/  actionTarget=("
						+ ((MapNode) actionTarget.getUserObject()).getText()
						+ ")", 3);

				// A left press on the node that is already current starts a drag and keeps it as
				// currentNode.
				if (treeView.mapModel.currentNode.equals(actionTarget)
						&& SwingUtilities.isLeftMouseButton(e)
						&& !treeView.mapModel.dragging) {
					Logger.log("非ドラッグ[" + mu.getText() + "]", 1);
					treeView.mapModel.dragging = true;
				} else if (actionTarget.getNodeStyle() == NodeStyle.OutRight
						|| actionTarget.getNodeStyle() == NodeStyle.OutLeft) {
					treeView.mapModel.dragging = false;
					treeView.mapModel.currentNode = null;
				} else {
					treeView.mapModel.dragging = true;
					treeView.mapModel.currentNode = actionTarget;
					Logger.log("ドラッグ中、ドラッグ元オブジェクトの変更：["
							+ mu.getText() + "]", 1);
				}
			} else {
				// With no current node but a drag already flagged, the state is left as it is.
				if (treeView.mapModel.dragging) {
					Logger.log("ドラッグ中[" + mu.getText() + "]", 1);
				} else {

					if (actionTarget.getNodeStyle() == NodeStyle.OutRight
							|| actionTarget.getNodeStyle() == NodeStyle.OutLeft) {
						treeView.mapModel.dragging = false;
						treeView.mapModel.currentNode = null;

					} else {
						treeView.mapModel.dragging = true;
						treeView.mapModel.currentNode = actionTarget;
					}
					Logger.log("ドラッグ開始[" + mu.getText() + "]", 1);
				}
			}
		}
		// This anchor is what the motion listener subtracts from for deltas, and what
		// mouseReleased measures against for the tap test.
		treeView.mapModel.offset.setLocation(e.getPoint());
	}

	/**
	 * Acts only while a drag is flagged. It relies on currentNode being set alongside dragging, as
	 * mousePressed does.
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		if (treeView.mapModel.dragging) {
			Point v = e.getPoint();
			Point v2 = new Point(v);
			Point vz = treeView.mapModel.toLocal(v2);

			GraphNode currentNode = treeView.mapModel.currentNode;
			MapNode mu = (MapNode) currentNode.getUserObject();

			Logger.log("ドラッグ終了 from:[" + mu.getText() + "]", 1);
			// armed is set by mouseDragged while the pointer stays over the dragged node in touch
			// mode. Both paths below return without restoring the default cursor, and the
			// toolbox path also leaves dragging set.
			if (treeView.isTouchPanelMode() && dragState.armed) {

				// Tap test: press at (100,100) and release at (112,95) gives drdx 12 and drdy 5,
				// so the node is selected and centred. Release at (130,100) gives drdx 30, so the
				// toolbox is shown instead.
				int drdx = Math.abs(v.x - treeView.mapModel.offset.x);
				int drdy = Math.abs(v.y - treeView.mapModel.offset.y);

				if ((drdx < 20) && (drdy < 20)) {
					Logger.log("drdx,dy: " + drdx + "," + drdy, 1);
					
					treeView.mapModel.selectNode(currentNode);
					treeView.mapModel.selectorView.select(currentNode, true);
					treeView.paintMap((Graphics) null);
					treeView.centerNode(currentNode);
					treeView.repaint();
					dragState.armed = false;
					treeView.mapModel.dragging = false;
					return;
				}
				
				treeView.setCursor(CursorSet.MOVE);
				treeView.resetMiniToolBox();
				treeView.updateMiniToolBox();

				ZoomStyle op = treeView.mapModel.getOptions();

				// The drop button shows only when options exist and the node allows placement
				// under them.
				boolean visible = op != null
						&& currentNode.allowsPlacement(op, currentNode);

				if (treeView.isTouchPanelMode()) {
					Point pp = TreeViewDragSupport.getLabelLocation(currentNode);
					pp = treeView.toMapPoint(pp);
					treeView.miniToolBox.setLocation(pp);
				} else {
					treeView.miniToolBox.setLocation(v);
				}
				// The link button shows only when the node has a link path.
				if(LinkEditDialog.getLinkPath(currentNode) == null){
					treeView.miniToolBox.linkButton.setVisible(false);
				} else {
					treeView.miniToolBox.linkButton.setVisible(true);
				}
				treeView.miniToolBox.dropButton.setVisible(visible);
				treeView.miniToolBox.setTarget(mu);
				treeView.miniToolBox.setAnchorNode(currentNode);
				treeView.miniToolBox.setAlpha(1.0f);

				dragState.armed = false;
				return;
			}
			// Outside touch mode, the node is dropped at the release point in map coordinates; the
			// default cursor is then restored below.
			treeView.dropNode(vz, currentNode);
			treeView.mapModel.dragging = false;
		}

		treeView.mapModel.panel.setCursor(CursorSet.DEFAULT);
	}

	/**
	 * Menu bindings are cleared on every exit, before the early returns for visible popups or the
	 * toolbox.
	 */
	@Override
	public final void mouseExited(MouseEvent e) {
		treeView.clearMenuBindings();
		// ミニツールボックスかポップアップメニューが表示されている時はなにもしない
		if ((treeView.miniToolBox != null) && treeView.miniToolBox.isVisible()) {
			return;
		}
		if (treeView.mapPopupMenu != null
				&& treeView.mapPopupMenu.isVisible()) {
			return;
		}
		if ((treeView.getNodePopupMenu() != null) && (treeView.getNodePopupMenu().isVisible())) {
			return;
		}
		if (e.getSource() instanceof TreeViewPanel) {
			Dimension dm = treeView.scrollPane.getViewport().getVisibleRect()
					.getSize();
			Point mdrop = new Point(e.getPoint());
			Point mdrop2 = new Point(mdrop);

			if (treeView.mapModel == null)
				return;

			Point vz = SwingUtilities.convertPoint(treeView, mdrop2,
					treeView.scrollPane.getViewport());
			// vz is in viewport coordinates and is compared with the viewport size. A drag that leaves this area
			// with a source node is handed to Swing drag-and-drop as a COPY, so it can continue
			// into another window.
			if ((vz.x > dm.width) || (vz.y > dm.height) || (vz.x < 0)
					|| (vz.y < 0)) {
				if (treeView.mapModel.dragging
						&& treeView.mapModel.currentNode != null) {
					Logger.log(" Interframe-DnD started.", 1);
					treeView.transferHandler.exportAsDrag(treeView, e,
							TransferHandler.COPY);
					// After export, the view centres on the node that was being dragged.
					treeView.centerNode(treeView.mapModel.currentNode);
				}
			}
		}
	}
}
