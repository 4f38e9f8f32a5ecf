/*
 * Handles pointer motion on the tree view. Dragging over empty space pans the view by shifting the
 * controller's offset. Dragging a node updates the cursor to show the drop kind and scrolls the
 * view when the pointer nears the viewport edges. Plain movement shows the node menu for the node
 * under the pointer. The listener reads dragging, dragNode and pressPoint written by the button
 * listener, and writes offset, pressPoint, panning and wheelEnabled, which the next release
 * consults.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.ArrowInfo;
import jp.or.solnonia.common.ui.control.EditorController;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.HitPart;
import jp.or.solnonia.common.ui.swing.cursor.CursorSet;
import jp.or.solnonia.common.ui.swing.nodeedit.NodeNameEditor;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.tree.TreeEditor;

/**
 * TreeMouseMotionListener: Mouse motion listener for TreeViewComponent. Handles mouseMoved
 * and mouseDragged events for panning, dragging, and hover highlighting.
 */

final class TreeMouseMotionListener implements MouseMotionListener {

    private TreeViewComponent treeView;
    private TreeViewInputHandler dragState;

    TreeMouseMotionListener(TreeViewInputHandler inputHandler, TreeViewComponent treeViewComponent) {
        this.dragState = inputHandler;
        this.treeView = treeViewComponent;
    }

    //****************************
    //*
    //* MouseMotionListener.MouseDragged
    //*
    /*
     * Panning on empty region, or moving a dragged node with cursor feedback and edge scrolling.
     */
	@Override
    public final synchronized void mouseDragged(MouseEvent e) {
        // dragNode is read once, before any of the branches below can change the controller.
        ConfigSource dragNode = this.treeView.mapController.dragNode;
        EditorController controller = this.treeView.mapController.getController();

        // Every drag event marks the input handler as panning, even a node drag.
        dragState.panning = true;
        this.treeView.clearHighlight();

        Point localPoint = e.getPoint();
        localPoint = new Point(localPoint);

        // In touch panel mode without a node drag, dragging over a node body shows that node's
        // menu instead of panning.
        if (this.treeView.isTouchPanelMode() && (this.treeView.mapController.dragging == false)){
            Point pt = this.treeView.mapController.toLocal(localPoint);
            ArrowInfo arrow = this.treeView.mapController.findNodeAt("Main,Stickey", pt, false, treeView.wheelStep);
            ConfigSource target = arrow.startNode;
            boolean onNode = (target != null) ? target.getHitPart() == HitPart.Body : false;
            if (onNode) {
                this.treeView.mapController.canvas.setCursor(CursorSet.hand);
                this.treeView.showNodeMenu(target);
                this.treeView.repaint();
                return;
            }
        }

        // Panning needs a visible area and a scroll pane, and no node drag in progress. Read-only
        // views return without moving.
        if (this.treeView.isVisibleAreaSet() && (this.treeView.scrollPane != null) && (this.treeView.mapController.dragging == false)) {

            if(this.treeView.isReadonlyFlag()) return;
            this.treeView.clearHighlight();

            //delta
            int dx = localPoint.x - this.treeView.mapController.pressPoint.x;
            int dy = localPoint.y - this.treeView.mapController.pressPoint.y;

            // savedOffset gets the same Point instance as offset, so the += updates below also
            // show through savedOffset.
            this.treeView.mapController.savedOffset = this.treeView.mapController.offset;

            // The scroll limits come from the root's first child's size and the parent container's
            // size.
            ConfigSource grid = (ConfigSource)this.treeView.getRootNode().getFirstChild();
            Dimension bkgndsize = grid.getSize();

            Dimension scrollany = this.treeView.getParent().getSize();

            Point eptJump = TreeViewInputHandler.clampScroll(scrollany, bkgndsize, this.treeView.mapController.offset.x, this.treeView.mapController.offset.y, dx, dy);

            this.treeView.mapController.offset.x += eptJump.x;
            this.treeView.mapController.offset.y += eptJump.y;

            this.treeView.mapController.pressPoint.setLocation(localPoint);

            ((NodeNameEditor)this.treeView.getNameEditor()).refresh();

            this.treeView.repaint();
            // Any view settings listener is told that the offset changed.
            if (this.treeView.viewSettingsListener != null) this.treeView.viewSettingsListener.onChanged();
            return;
        }
        // cursor control in dragging
        if (this.treeView.isVisibleAreaSet() && (this.treeView.isActive()) && (this.treeView.mapController.dragging)) {

            int dx, dy; //scroll quanta

            Point pt = this.treeView.mapController.toLocal(localPoint);
            ArrowInfo arrow = this.treeView.mapController.findNodeAt("Main,Stickey", pt, true, treeView.wheelStep);
            ConfigSource target = arrow.startNode;

            // Dragging over the dragged node itself sets wheelEnabled in touch panel mode, which
            // makes the release a tap or open the tool box. It returns before the drop cursor and
            // edge scrolling.
            if ((target != null) && (dragNode != null) && target.equals(dragNode) ) {
                AppEnv.logAtLevel("Dragging on ownself. ignored.", 1);
                if(this.treeView.isTouchPanelMode()) this.dragState.wheelEnabled = true;
                else this.treeView.clearHighlight();

            	this.treeView.mapController.canvas.setCursor(CursorSet.dragging);
                return;
            } else {
            	if(this.treeView.isTouchPanelMode()) this.dragState.wheelEnabled = false;
            }

            this.treeView.clearHighlight();

            // The hovered node becomes selectedNode during the drag.
            if (target != null) this.treeView.mapController.selectedNode = target;

            // Each hit part picks a cursor for the drop kind, with copyMode choosing the copy or
            // move variant. On the Bottom part, the cursor changes only when TreeEditor.canRemove
            // returns false.
            if ((target != null) && (target.getHitPart()==HitPart.Bottom)) {
                if (!TreeEditor.canRemove(target)) {
                    if (controller.copyMode) this.treeView.mapController.canvas.setCursor(CursorSet.copyChild);
                    else this.treeView.mapController.canvas.setCursor(CursorSet.moveChild);
                }
                AppEnv.logDebug("********* Bottom Dragging");
            } else if ((target != null) && (target.getHitPart()==HitPart.Left)) {
                if (controller.copyMode) this.treeView.mapController.canvas.setCursor(CursorSet.copyInsert);
                else this.treeView.mapController.canvas.setCursor(CursorSet.moveInsert);
                    AppEnv.logDebug("********* insert Dragging");
            } else if ((target != null) && (target.getHitPart()==HitPart.Right)) {
                if (controller.copyMode) this.treeView.mapController.canvas.setCursor(CursorSet.copyInsert);
                else this.treeView.mapController.canvas.setCursor(CursorSet.moveInsert);
                    AppEnv.logDebug("********* insert Dragging");
            } else if (target != null){
                // Dropping onto a sibling of the dragged node.
                if ((target != dragNode.getParentNode()) && (target.getParentNode() == dragNode.getParentNode()) && (!target.equals(dragNode))) {
                    if (controller.copyMode) this.treeView.mapController.canvas.setCursor(CursorSet.copySibling);
                    else this.treeView.mapController.canvas.setCursor(CursorSet.moveSibling);
                } else {
                    this.treeView.mapController.canvas.setCursor(CursorSet.dragging);
                }
                AppEnv.logDebug("********* Normal Dragging");
            } else {
                this.treeView.mapController.canvas.setCursor(CursorSet.dragging);
            }

            //delta
            dx = localPoint.x - this.treeView.mapController.pressPoint.x;
            dy = localPoint.y - this.treeView.mapController.pressPoint.y;

            final int mw, mh;
            final Dimension vis = this.treeView.scrollPane.getViewport().getSize();

            // Margins of 120 pixels. For example, an 800x600 viewport gives the inner rectangle
            // (120,120,560,360).
            mw = mh = 120;

            // Dragging within this margin of the viewport edge scrolls the view.
            final Rectangle screenBounds = new Rectangle(mw, mh, vis.width - mw * 2, vis.height - mh * 2);

            final boolean magic = !screenBounds.contains(localPoint);
	    	if (magic) {
                // Inside a margin, a drag toward that edge, or a still one, becomes a fixed
                // 15-pixel step, and a drag away from it becomes 0. For example, x = 50 with dx =
                // -3 gives dx = 15. x > 680 with dx >= 0 gives -15.
                if (localPoint.x < mw) {
                    if (dx > 0) dx = 0;
                    else dx = 15;
                } else if (localPoint.x > mw + screenBounds.width) {
                    if (dx < 0) dx = 0;
                    else dx = -15;
                }
                if (localPoint.y < mh) {
                    if (dy > 0) dy = 0;
                    else dy = 15;
                } else if (localPoint.y > mh + screenBounds.height) {
                    if (dy < 0) dy = 0;
                    else dy = -15;
                }

                {
			        ConfigSource grid = (ConfigSource)this.treeView.getRootNode().getFirstChild();
			        Dimension bkgndsize = grid.getSize();

		            Dimension scrollany = this.treeView.getParent().getSize();

			        // The step is clamped like panning; ptd is the local point shifted by the
			        // clamped jump.
			        Point eptJump = TreeViewInputHandler.clampScroll(scrollany, bkgndsize, this.treeView.mapController.offset.x, this.treeView.mapController.offset.y, dx, dy);

		            Point ptd = new Point(localPoint);
			        ptd.translate(eptJump.x, eptJump.y);

                    // The application frame on screen.
                    Container appFrame = this.treeView.getParent().getParent().getParent().getParent().getParent().getParent().getParent();
                    Rectangle tdiRcs = appFrame.getBounds();
                    final Point locationOnScreen = appFrame.getLocationOnScreen();

                    tdiRcs.translate(locationOnScreen.x, locationOnScreen.y);

			        // Do not scroll while the mouse is outside the application frame.
			        Point screenPoint = MouseInfo.getPointerInfo().getLocation();
			        boolean handlePt = tdiRcs.contains(screenPoint);
			        if (!handlePt) {
			            AppEnv.logAtLevel("View scroll ignored: Dragging is out of app rect. ", 1);
			            return;
			        }

			        //scroll
			        this.treeView.mapController.offset.x += eptJump.x;
			        this.treeView.mapController.offset.y += eptJump.y;

			        this.treeView.mapController.pressPoint.setLocation(localPoint);

                    this.treeView.nameEditor.refresh();
                    this.treeView.repaint();
                }
            }

            AppEnv.logAtLevel("/ ** NodeInDrag", 2);
        }
    }

    //****************************
    //*
    //* MouseMotionListener.MouseMoved
    //*
    /*
     * Shows the node menu for the node under the mouse.
     */
	@Override
    public final synchronized void mouseMoved(MouseEvent e) {
        // Read-only views show no node menu on hover.
        boolean readonly = this.treeView.isReadonlyFlag();

        if (readonly) return;


        Point localPoint = e.getPoint();
        localPoint = new Point(localPoint);

    	Point pt = this.treeView.mapController.toLocal(localPoint);

        ArrowInfo arrow = this.treeView.mapController.findNodeAt("Main,Stickey", pt, false, treeView.wheelStep);
        ConfigSource target = arrow.startNode;

        // Called on every move, with a null target when no node is under the pointer.
        this.treeView.showNodeMenu(target);

        this.treeView.repaint();
    }
}
