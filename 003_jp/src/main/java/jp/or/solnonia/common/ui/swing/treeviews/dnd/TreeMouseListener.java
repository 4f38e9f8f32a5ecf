/*
 * Turns mouse button events on the tree view into node selection, instant editing, link opening,
 * fold and open toggling, sibling navigation and node drags. mousePressed writes the drag state
 * that the motion listener and mouseReleased read: the controller's dragging flag, dragNode and
 * pressPoint, and the input handler's panning flag, timestamps and last point. mouseReleased ends
 * a drag by moving the node or, in touch panel mode, by treating it as a tap or showing the mini
 * tool box. mouseClicked stores the hit node as dragNode when it runs to its end, and mousePressed
 * compares the next press against it. mouseExited hands a node drag that leaves the viewport to
 * the Swing transfer handler.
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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.ui.ArrowInfo;
import jp.or.solnonia.common.ui.control.EditorController;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.HitPart;
import jp.or.solnonia.common.ui.swing.cursor.CursorSet;
import jp.or.solnonia.common.ui.swing.nodeedit.NodeOverlay;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.NodeSelection;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * TreeMouseListener: Mouse button listener for TreeViewComponent. Handles mousePressed, mouseReleased,
 * mouseClicked, mouseEntered, and mouseExited events.
 */

final class TreeMouseListener implements MouseListener {

    private TreeViewComponent treeView;
    /**
     * Input handler whose panning flag, lastEventTime, pendingTime, lastPoint and wheelEnabled
     * fields this listener reads and writes.
     */
    private TreeViewInputHandler dragState;

    TreeMouseListener(TreeViewInputHandler inputHandler, TreeViewComponent treeViewComponent) {
        this.dragState = inputHandler;
        this.treeView = treeViewComponent;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    //****************************
    //*
    //* MouseListener.MouseExited
    //*
    /*
     * Starts a drag out of the frame when a dragged node leaves the visible area.
     */
    @Override
    public final void mouseExited(MouseEvent e) {
    	// Popups are cleared first. The exit is then ignored while the mini tool box, primary
    	// popup or arrow edit popup is visible, so moving the pointer onto one of them does not
    	// export a drag.
    	this.treeView.clearActionPopups();
    	if (this.treeView.miniToolBox != null && this.treeView.miniToolBox.isVisible()) return;
    	if (this.treeView.primaryPopupMenu != null && this.treeView.primaryPopupMenu.isVisible()) return;
    	if (this.treeView.getArrowEditPopup() != null && this.treeView.getArrowEditPopup().isVisible()) return;

        if (e.getSource() instanceof TreeViewComponent) {
            // The bounds come from the viewport's visible size, and the pointer is tested in local
            // coordinates after toLocal.
            Dimension visible = this.treeView.scrollPane.getViewport().getVisibleRect().getSize();
            Point mse = e.getPoint();
            mse = new Point(mse);

            // Without a map controller there is no drag state to export, so nothing happens.
            if (this.treeView.mapController == null) return;
            mse = this.treeView.mapController.toLocal(mse);

            // A drag is exported only when the local point lies outside the visible size and a
            // node drag is in progress. For example, with an 800x600 view, the point (805,100)
            // counts as outside, while (400,300) does not.
            if (((mse.x > visible.width) || (mse.y > visible.height) || (mse.x < 0) || (mse.y < 0))
                    && (this.treeView.mapController.dragging) && (this.treeView.mapController.dragNode != null)) {
                AppEnv.logAtLevel(" Interframe-DnD started.", 1);
                // The transfer handler takes over as a COPY drag, so the pointer can carry the
                // node out of this component.
                this.treeView.transferHandler.exportAsDrag(this.treeView, e, TransferHandler.COPY);

                this.treeView.focusNode(this.treeView.mapController.dragNode, false);
            }
        }
    }

    //******************************
    //*
    //* MouseListener.MouseClicked
    //*
    /*
     * Selects the clicked node or starts instant editing; handles the fold, open/close and out icons.
     */
    @Override
    public final synchronized void mouseClicked(MouseEvent e) {
    	AppEnv.logAtLevel("/ Start.", 3);
		// Highlight, view popup and name editor are cleared before hit testing, so a click never
		// leaves an older overlay showing.
		this.treeView.clearHighlight();
		if (this.treeView.viewPopupMenu != null) this.treeView.viewPopupMenu.setVisible(false);

		this.treeView.nameEditor.hide();

    	Point localPoint = new Point(e.getPoint());
    	Point pt = this.treeView.mapController.toLocal(localPoint);

    	AppEnv.logAtLevel("/ mse:(" + pt.x + "," + pt.y + ") ofst:(" + this.treeView.mapController.offset.x+ "," + this.treeView.mapController.offset.y + ")", 2);
        // Hit tests the local point; the hit node, or null, becomes the target for every branch
        // below.
        ArrowInfo arrow = this.treeView.mapController.findNodeAt("Main,Stickey", pt, false, treeView.wheelStep);
        ConfigSource target = arrow.startNode;
        // True when the interval timer's anchor is this node. It stands in for a double click
        // alongside a click count of 2.
        boolean clicked = TreeViewComponent.intervalTimer.matchesAnchor(target);

        AppEnv.logAtLevel("clickcount=" + e.getClickCount(), 3);
        if(target == null) {
        	AppEnv.logAtLevel("no selected node.", 3);
        }
        // Selection is re-enabled on every click, whichever branch follows.
        this.treeView.mapController.selectionEnabled = true;

        // Editing or link branch: the view is active, the left button was used, the hit is on the
        // body of an unlocked node, and either the timer matched or the click count is 2.
        if (this.treeView.isActive() && (e.getButton() == MouseEvent.BUTTON1) && (target != null) && (clicked || e.getClickCount() == 2)
                && target.getHitPart() == HitPart.Body && !target.isLocked())
        {
        	if(e.getClickCount() == 1) {
        		AppEnv.logAtLevel("!!!clickcount=" + e.getClickCount(), 3);
        	}
            this.treeView.mapController.selectNode(target);
            this.treeView.clearHighlight();

            LayoutParams mc = this.treeView.mapController;
            // After selectNode, a previously selected node that differs from the target is kept as
            // lastClickedNode.
            if ((mc.selectedNode != null) && !mc.selectedNode.equals(target)) {
                this.treeView.lastClickedNode = mc.selectedNode;
            }

            try {
                // Node data is cast to Labeled and then to TwmDataDirNode. A ClassCastException
                // here is caught by the generic catch below and only printed.
                Labeled lvn = (Labeled)target.getNodeData();
                String hasFileLinkProperty = ((TwmDataDirNode)lvn).getTextProperty("System.Link", "FileLink");
                String hasURLLinkProperty = ((TwmDataDirNode)lvn).getTextProperty("System.Link", "URLLink");

                // Nodes with no link property, and every node when java.awt.Desktop is
                // unsupported, go to instant editing.
                if (((hasFileLinkProperty == null) && (hasURLLinkProperty == null)) || !Desktop.isDesktopSupported()){
                	AppEnv.logAtLevel("##DoubleClicked on Normal TextNode", 1);

                    LayoutParams mcontr = this.treeView.mapController;
                    NodeSelection selection = mcontr.selection;
                    // With extend off, the selection is reset to the target alone before the
                    // editor controller starts "instantEditNode".
                    selection.setExtend(false);
                    selection.addNode(target, true);
                    this.treeView.mapController.setCurrentNode(null, true);
                    this.treeView.mapController.editingNode = target;
                    this.treeView.mapController.selectedNode = target;
                    this.treeView.mapController.setCurrentNode(null, true);
                    this.treeView.refreshView();
                    this.treeView.repaint();
                    this.treeView.getEditorController().beginEdit("instantEditNode", target, null, false);

                } else if ((hasFileLinkProperty != null) && clicked) {
                	AppEnv.logAtLevel("##DoubleClicked on FileLink", 1);
                    this.treeView.openExternalLink(target);

                } else if ((hasURLLinkProperty != null) && clicked) {
                	AppEnv.logAtLevel("##DoubleClicked on URLLink", 1);
                    String path = hasURLLinkProperty;
                    FileOpener.openLink(path);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch(Exception e2) {
                e2.printStackTrace();
            }
        }
        // Single left click on a node body selects it; shift extends the selection.
        else if(this.treeView.isActive() && (e.getButton() == MouseEvent.BUTTON1) && (target != null) && (target.getHitPart() == HitPart.Body)) {
        	// Clears the focused node so the new selection takes over, then adds the target with
        	// shift deciding whether the selection is extended.
        	this.treeView.focusedNode = null;
            LayoutParams mcontr = this.treeView.mapController;
            NodeSelection selection = mcontr.selection;
            selection.setExtend(e.isShiftDown());
            selection.addNode(target, true);

            this.treeView.mapController.selectedNode = target;
            this.treeView.mapController.selectNode(target);
            this.treeView.mapController.setCurrentNode(null, true);
            this.treeView.refreshView();
            this.treeView.repaint();
            // Starts editing on the target after the view has been refreshed and repainted.
            this.treeView.startEdit(target);

        } else if(this.treeView.isActive() && e.getButton() == MouseEvent.BUTTON1 && target != null && target.getHitPart()==HitPart.CommentShowHideIcon) {
        	this.treeView.focusedNode = null;
    		target.setFolded(!target.isFolded());
    		this.treeView.updateFlags(true);
            this.treeView.mapController.selectNode(target);
            this.treeView.mapController.setCurrentNode(null, true);
            this.treeView.refreshView();
            this.treeView.repaint();
        } else if(this.treeView.isActive() && e.getButton() == MouseEvent.BUTTON1 && (target != null) && target.getHitPart()==HitPart.OpenCloseIcon) {
            // Hits on the open/close icon of nodes shorter than 16 pixels are ignored. The return
            // also skips the dragNode assignment at the end.
            if(target.getBounds().height < 16){
                return;
            }
    		this.treeView.focusedNode = null;
            this.treeView.setNodeOpen(target, !target.isExpanded());
        } else if(this.treeView.isActive() && e.getButton() == MouseEvent.BUTTON1 && (target != null) && target.getHitPart()==HitPart.OutLeft) {
            this.treeView.mapController.selectNode(target);
            DocumentWindow parent = (DocumentWindow)target.getParentNode();

            if ((parent != null) && !LayoutParams.isLeftEdge(target)) {
                parent.layoutChildren();

                int cx = target.getIndex();
                ConfigSource atChild = parent.childAt(cx - 1);
                this.treeView.mapController.setCurrentNode(null, true);
                if (atChild != null)	this.treeView.focusNode(atChild, false);
                else					this.treeView.focusNode(target, false);

                this.treeView.repaint();
            }
        } else if(this.treeView.isActive() && e.getButton() == MouseEvent.BUTTON1 && (target != null) && target.getHitPart()==HitPart.OutRight) {
            this.treeView.mapController.selectNode(target);
            DocumentWindow node = (DocumentWindow)target.getParentNode();

            if ((node != null) && !LayoutParams.isRightEdge(target)) {
                EditorController controller = this.treeView.mapController.getController();

                ConfigSource[] list = node.listChildren(false, false, false, !node.isFolded());
                // A null child list returns early, so dragNode is not updated for this click.
                if (list == null) return;
                this.treeView.refreshChildren(node);

                int cx = LayoutParams.indexOfNode(list, target);
                // start is the index after the target, or 0 when the target is not in the list.
                // Acting requires 0 < start < length, so nothing happens when the target is
                // missing or last. For example, with 4 children and the target at 1, the child at
                // 2 gets focus.
                int start = (cx == -1)? 0 : cx + 1;

                if ((start > 0) && (start < list.length)) {
                    ConfigSource atChild = list[start];

                    // Detaches the controller's activeNode from the parent before the children are
                    // refreshed again.
                    node.detach(controller.activeNode);

                    this.treeView.refreshChildren(node);

                    this.treeView.mapController.setCurrentNode(null, true);
                    if (atChild != null) {
			    		this.treeView.focusNode(atChild, false);
                    	TreeEditor.logNodeName("next:", atChild);
                    } else {
			    		this.treeView.focusNode(target, false);
                    	TreeEditor.logNodeName("selected:", target);
                    }
                    this.treeView.repaint();
                }
            }
        }
        // Every path that reaches here stores the target as dragNode, including null when nothing
        // was hit. The next mousePressed compares against it.
        this.treeView.mapController.dragNode = target;
    }

    //******************************
    //*
    //* MouseListener.MousePressed
    //*
    /*
     * Records the press point and time and decides whether a node drag starts.
     */
    @Override
    public final synchronized void mousePressed(MouseEvent e) {
    	// A press resets panning; mouseDragged sets it again on the first drag event.
    	dragState.panning = false;

    	Date nowDate = new Date();
    	// Records the press time in milliseconds, clears pendingTime, and keeps the raw event
    	// point.
    	dragState.lastEventTime = nowDate.getTime();
    	dragState.pendingTime = 0L;
    	dragState.lastPoint = e.getPoint();

        // Clears click suppression and shows the grab cursor for the press, until release or drag
        // events change the cursor.
        this.treeView.mapController.clickSuppressed = false;
        this.treeView.mapController.canvas.setCursor(CursorSet.grab);

        AppEnv.logAtLevel("/ mse:(" + e.getPoint().x + "," + e.getPoint().y + ") ofst:(" + this.treeView.mapController.offset.x + "," + this.treeView.mapController.offset.y + ")", 3);
        Point localPoint = new Point(e.getPoint());
        localPoint = this.treeView.mapController.toLocal(localPoint);

        // The node under the mouse becomes the target.
        ArrowInfo arrow = this.treeView.mapController.findNodeAt("Main,Stickey", localPoint);
        ConfigSource target = arrow.startNode;

        Labeled nodeData = null;
        // nodeData is looked up only for a hit, so the log lines below run only when target is
        // non-null.
        if(target != null) {
        	nodeData = (Labeled)target.getNodeData();
        }

        if(target != null)
        {
        	// A dragNode left by the previous click decides whether this press keeps that drag
        	// source or replaces it.
        	if(this.treeView.mapController.dragNode != null) {
                Labeled lvn = (Labeled)target.getNodeData();

        		AppEnv.logAtLevel("/  actionTarget=(" + lvn.getName() + ")", 3);

        		// A left press on the same node while not dragging starts a drag with the existing
        		// dragNode.
        		if(this.treeView.mapController.dragNode.equals(target)
        				&& SwingUtilities.isLeftMouseButton(e) && !this.treeView.mapController.dragging )
        		{
                    AppEnv.logAtLevel("非ドラッグ["+nodeData.getName()+"]", 1);
                    this.treeView.mapController.dragging = true;
        		} else if  (target.getHitPart()!=HitPart.OutRight && target.getHitPart()!=HitPart.OutLeft) {
                    this.treeView.mapController.dragging = true;
                    this.treeView.mapController.dragNode = target;
                    AppEnv.logAtLevel("ドラッグ中、ドラッグ元オブジェクトの変更：["+nodeData.getName()+"]", 1);
                } else {
                    this.treeView.mapController.dragging = false;
                    this.treeView.mapController.dragNode = null;
                }
        	} else {
	            // With no stored dragNode and a drag already running, the state is left as it is.
	            if (this.treeView.mapController.dragging) {
	                AppEnv.logAtLevel("ドラッグ中["+nodeData.getName()+"]", 1);
	            } else {
	                // Starts a drag from the target except on Out arrows, which clear the drag
	                // state.
	                if (target.getHitPart()!=HitPart.OutRight && target.getHitPart()!=HitPart.OutLeft) {
	                    this.treeView.mapController.dragging = true;
	                    this.treeView.mapController.dragNode = target;
	                } else {
	                    this.treeView.mapController.dragging = false;
	                    this.treeView.mapController.dragNode = null;
	                }
	                AppEnv.logAtLevel("ドラッグ開始["+nodeData.getName()+"]", 1);
	            }
        	}
        }
        // pressPoint holds raw event coordinates. The motion listener subtracts it from its own
        // raw points to get drag deltas.
        this.treeView.mapController.pressPoint.setLocation(e.getPoint());
    }


    //********************************
    //*
    //* MouseListener.MouseReleased
    //*
    /*
     * Ends a node drag: moves the node, or in touch panel mode shows the mini tool box.
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
    	// Only an active node drag is handled; otherwise only the cursor is reset.
    	if(this.treeView.mapController.dragging) {
            Point mse = e.getPoint();

            Point pt = new Point(mse);
            pt = this.treeView.mapController.toLocal(pt);

            // The dragged node comes from the state written by mousePressed and mouseDragged.
            ConfigSource from = this.treeView.mapController.dragNode;
            Labeled lv = (Labeled)from.getNodeData();
            AppEnv.logAtLevel("ドラッグ終了 from:[" + lv.getName() + "]", 1);

            // In touch panel mode, wheelEnabled is set by mouseDragged while the pointer stays
            // over the dragged node itself.
            if (this.treeView.isTouchPanelMode() &&  dragState.wheelEnabled) {
            	final int TOUCH_BOUND = 20;
        		// Distances are measured in raw coordinates from pressPoint. For example, a press
        		// at (100,100) and release at (112,95) give 12 and 5, both under 20, so it is a
        		// tap.
        		int drdx = Math.abs(mse.x - this.treeView.mapController.pressPoint.x);
        		int drdy = Math.abs(mse.y - this.treeView.mapController.pressPoint.y);
        		// A short drag counts as a tap on the node.
        		if (drdx < TOUCH_BOUND  && drdy < TOUCH_BOUND) {
                    AppEnv.logAtLevel("drdx,dy: " + drdx + "," + drdy, 1);

                    this.treeView.mapController.selectNode(from);

                    // A tap selects and focuses the node. Both returns in this branch leave
                    // dragging set and skip the cursor reset at the end.
                    this.treeView.mapController.selection.addNode(from, true);
                    this.treeView.clearOverlay((Graphics) null);

                    this.treeView.focusNode(from, false);

                    this.treeView.repaint();
            		dragState.wheelEnabled = false;
                    return;
        		}
                // A longer touch drag that stayed over the node opens the mini tool box for it.
                this.treeView.setCursor(CursorSet.hand);
                this.treeView.clearHighlight();
                this.treeView.updateMiniToolBox();

				// The confirm button is shown only for nodes that accept the drop.
    			EditorController controller = this.treeView.mapController.getController();
    			boolean hasConfirmButton = (controller != null) && from.acceptsDrop(controller, from);
                if(this.treeView.isTouchPanelMode()) {
                    // The tool box is placed at the node's handle point, converted by the view's
                    // toLocal.
                    Point opnt = TreeViewInputHandler.getHandlePoint(from);
                    opnt = this.treeView.toLocal(opnt);
                    this.treeView.miniToolBox.setLocation(opnt);
                } else {
                	this.treeView.miniToolBox.setLocation(mse);
                }

                // The remove button is shown only when an overlay exists for the node.
                if(NodeOverlay.findOverlayFor(from) == null) {
                    this.treeView.miniToolBox.removeButton.setVisible(false);
                } else {
                    this.treeView.miniToolBox.removeButton.setVisible(true);
                }
                this.treeView.miniToolBox.confirmButton.setVisible(hasConfirmButton);

    			this.treeView.miniToolBox.setLabeled((Labeled)from.getNodeData());
                this.treeView.miniToolBox.setNode(from);

        		// 7/7f is 1.0, so the tool box is fully opaque.
        		this.treeView.miniToolBox.setAlpha(7/7f);
        		dragState.wheelEnabled = false;
                return;
        	} else {
	            // Outside that touch case, the node is moved to the local release point and the
	            // drag ends.
	            this.treeView.moveNode(pt, from);
	            this.treeView.mapController.dragging = false;
        	}
        }
        this.treeView.mapController.canvas.setCursor(CursorSet.normal);
    }
}
