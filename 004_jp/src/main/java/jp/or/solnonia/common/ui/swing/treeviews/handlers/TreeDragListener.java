/*
 * Turns mouse drags over the tree view into either panning or drop-target feedback, and plain
 * mouse moves into a hover selection. When the map controller is not enabled, a drag pans the
 * view: the distance from the controller's anchor is clamped and added to its scroll offset. When
 * the controller is enabled, a hit test finds the element under the pointer and the cursor shows
 * the kind of drop (child, insert, sibling or none). A drag near the viewport edges also scrolls
 * the view. After each applied scroll the anchor moves to the pointer, so the next event measures
 * only its own movement.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;
import jp.or.solnonia.common.ui.swing.nodeeditui.NodeInlineEditor;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.serializers.ViewTreeElemHolder;

/**
 * Keeps the tree view and the owning listener set; the owner's dragArmed flag is the only state
 * this class writes back to it.
 */
final class TreeDragListener implements MouseMotionListener {

  private TWMTreeViewComponent treeView;
  private TreeViewListeners owner;

  TreeDragListener(TreeViewListeners owner, TWMTreeViewComponent p) {
    this.owner = owner;
    this.treeView = p;
  }

  /**
   * Synchronized with mouseMoved on the same instance, so hover and drag updates to the view
   * cannot interleave.
   */
  @Override
  public final synchronized void mouseDragged(final MouseEvent e) {

    // Read before any hit test, so the checks below compare the element under the pointer with the
    // one being dragged.
    TWMUIViewTreeElemIntf curView = this.treeView.mapController.currentView;
    StyleManager styles = this.treeView.mapController.getLayout();
    this.treeView.clearHover();


    Point p = new Point(e.getPoint());

    // With the pressed cursor and the controller disabled, hitting a Body part shows the hand
    // cursor, marks the element hovered and returns before any panning.
    if ((this.treeView.mapController.panel.getCursor() == Cursors.PRESSED)
        && (!this.treeView.mapController.enabled)) {
      Point realPoint = this.treeView.mapController.toContentPoint(p);
      ViewTreeElemHolder holder = this.treeView.mapController.hitTestWith(
          "Main,Stickey", realPoint, false,
          this.treeView.hitDepth);
      TWMUIViewTreeElemIntf mainView = holder.element;
      if (mainView != null) {
        if (mainView.getPartType() == TWMUIPartType.Body) {
          this.treeView.mapController.panel.setCursor(Cursors.HAND);
          this.treeView.hoveredElement = mainView;
          this.treeView.repaint();
          return;
        }
      }
    }

    // ******** canvasのscrollによるpan

    if (this.treeView.isNavigationEnabled() &&
        (this.treeView.scrollPane != null)
        && (!this.treeView.mapController.enabled)) {
      // The silent read-only copy (not verbose) does not scroll.
      if (!this.treeView.isVerbose()) {
        // A non-verbose view returns here, leaving the offset and anchor unchanged.
        return;
      }


      this.treeView.clearHover();

      // Movement since the last applied scroll; for example anchor (100,100) and pointer (130,90)
      // give dx 30 and dy -10.
      int dx = p.x - this.treeView.mapController.anchor.x;
      int dy = p.y - this.treeView.mapController.anchor.y;

      this.treeView.mapController.savedOffset = this.treeView.mapController.scrollOffset;


      TWMUIViewTreeElemIntf rootView = this.treeView.getView("Main").getElem();
      Dimension d0 = rootView.getMinimumSize();

      Container scrollPanel = this.treeView.getParent();

      Dimension parentSize = scrollPanel.getSize();

      // The result of clampOffset, not the raw dx and dy, is what gets added to the offset. It is
      // bounded by the parent's size and the root element's minimum size.
      Point limited = TreeViewListeners.clampOffset(parentSize, d0,
          this.treeView.mapController.scrollOffset.x,
          this.treeView.mapController.scrollOffset.y,
          dx, dy);


      this.treeView.mapController.scrollOffset.x += limited.x;
      this.treeView.mapController.scrollOffset.y += limited.y;

      // Re-anchoring makes each event add only its own movement; without it every event would add
      // the whole drag distance again.
      this.treeView.mapController.anchor.setLocation(p);

      // The inline editor is moved with the content so it stays over its node. The cast requires
      // getEditField to return a NodeInlineEditor.
      NodeInlineEditor editui = (NodeInlineEditor) this.treeView.getEditField();
      editui.updateLocation();

      this.treeView.repaint();
      // The listener is optional and is told only after the offset has changed and a repaint was
      // requested.
      if (this.treeView.viewListener != null) {
        this.treeView.viewListener.updateComponent(this.treeView);
      }

    } else if (this.treeView.isNavigationEnabled()
        && this.treeView.mapController.enabled) {

      // [1] カーソルがcurrentViewの上にあるなら抜け出す (:ignore)
      Point realPoint = this.treeView.mapController.toContentPoint(p);

      ViewTreeElemHolder holder = this.treeView.mapController.hitTestWith(
          "Main,Stickey", realPoint, true, this.treeView.hitDepth);
      TWMUIViewTreeElemIntf mainView = holder.element;

      // The pointer is over the dragged node itself, so the cursor shows noDrop and the method
      // returns without scrolling. If the cursor is still the pressed one, the owner's drag is
      // armed.
      if (mainView != null && curView != null && mainView.equals(curView)) {
        // Dragされているのと同じノードにカーソルがあるので、ここは受け付けない。
        AppEnvironment.logDebug("Dragging on ownself. ignored.", 1);
        if ((this.treeView.mapController.panel.getCursor() == Cursors.PRESSED)) {
          owner.dragArmed = true;
        } else {
          this.treeView.clearHover();
        }
        this.treeView.mapController.panel.setCursor(Cursors.noDrop);
        return;
      }
      // [2] カーソルが他のnodeの領域であるなら node recognize
      if (this.treeView.isTouchPanelMode()) {
        owner.dragArmed = false;
      }
      this.treeView.clearHover();

      if (mainView != null) {
        // Keeps the last element hit; when nothing is hit, the previous one is left in place.
        this.treeView.mapController.mainView = mainView;
      }

      // Bottom part means drop as a child. The cursor changes only when isRemovable is false;
      // otherwise the previous cursor stays.
      if (mainView != null && mainView.getPartType() == TWMUIPartType.Bottom) {
        if (!TreeOperations.isRemovable(mainView)) {
          if (styles.compact) {
            this.treeView.mapController.panel.setCursor(Cursors.dropChildCompact);
          } else {
            this.treeView.mapController.panel.setCursor(Cursors.dropChild);
          }
        }
        AppEnvironment.debugLog("********* Bottom Dragging");
      } else if (mainView != null && mainView.getPartType() == TWMUIPartType.Left) {
        // Left and Right parts both show the insert cursor, in its compact form when the style is
        // compact.
        if (styles.compact) {
          this.treeView.mapController.panel.setCursor(Cursors.dropInsertCompact);
        } else {
          this.treeView.mapController.panel.setCursor(Cursors.dropInsert);
        }
        AppEnvironment.debugLog("********* insert Dragging");
      } else if (mainView != null && mainView.getPartType() == TWMUIPartType.Right) {
        if (styles.compact) {
          this.treeView.mapController.panel.setCursor(Cursors.dropInsertCompact);
        } else {
          this.treeView.mapController.panel.setCursor(Cursors.dropInsert);
        }

        AppEnvironment.debugLog("********* insert Dragging");
      } else {
        // For any other part, the sibling cursor needs three things: the hit node shares curView's
        // parent, is not that parent, and is not curView. Two children of one node qualify; a
        // child over its own parent gets noDrop.
        if (mainView != null) {
          // 同じ親を持つ別ノードの上
          if (curView != null && (mainView != curView.getParentElem())
              && mainView.getParentElem() == curView.getParentElem()
              && (!mainView.equals(curView))) {
            if (styles.compact) {
              this.treeView.mapController.panel.setCursor(Cursors.dropSiblingCompact);
            } else {
              this.treeView.mapController.panel.setCursor(Cursors.dropSibling);
            }
          } else {
            this.treeView.mapController.panel.setCursor(Cursors.noDrop);
          }
          AppEnvironment.debugLog("********* Normal Dragging");
        } else {
          this.treeView.mapController.panel.setCursor(Cursors.noDrop);
        }
      }

      // [B] スクロール処理-------------------------------

      int dx = p.x - this.treeView.mapController.anchor.x;
      int dy = p.y - this.treeView.mapController.anchor.y;

      // Inner region inset 120 px on every side. An 800x600 viewport gives x 120..680 and y
      // 120..480, and edge scrolling happens only outside it.
      Dimension vpSize = this.treeView.scrollPane.getViewport().getSize();
      Rectangle viewPortRegion = new Rectangle(120, 120,
          vpSize.width - 240, vpSize.height - 240);

      if (!viewPortRegion.contains(p)) {

        // Left of the region the view scrolls by 15, or by 0 if the pointer is moving right. Right
        // of it, the view scrolls by -15, or by 0 if the pointer is moving left. Inside the
        // region's horizontal span, the raw dx is kept.
        if (p.x < viewPortRegion.x) {
          if (dx > 0) {
            dx = 0;
          } else {
            dx = 15;
          }
        } else if (p.x > viewPortRegion.x + viewPortRegion.width) {
          if (dx < 0) {
            dx = 0;
          } else {
            dx = -15;
          }
        }

        // The same rule is applied vertically. Above the region gives 15 and below gives -15, and
        // the step is 0 when the pointer is already moving back toward the center.
        if (p.y < viewPortRegion.y) {
          if (dy > 0) {
            dy = 0;
          } else {
            dy = 15;
          }
        } else if (p.y > viewPortRegion.y + viewPortRegion.height) {
          if (dy < 0) {
            dy = 0;
          } else {
            dy = -15;
          }
        }

        TWMUIViewTreeElemIntf rootView = this.treeView
            .getView("Main").getElem();
        Dimension d0 = rootView.getMinimumSize();

        // create view limiting code
        Container scrollPanel = this.treeView.getParent();
        Dimension parentSize = scrollPanel.getSize();

        Point limited = TreeViewListeners
            .clampOffset(parentSize, d0,
                this.treeView.mapController.scrollOffset.x,
                this.treeView.mapController.scrollOffset.y,
                dx, dy);

        Point edgePoint = new Point(p);
        edgePoint.translate(limited.x, limited.y);

        // application container, seven levels above the tree view
        Container app = this.treeView.getParent().getParent().getParent().getParent().getParent().getParent().getParent();
        // Container bounds are shifted by the container's screen location so they can be compared
        // with the pointer's screen position from MouseInfo.
        Rectangle appBounds = app.getBounds();

        Point appLoc = app.getLocationOnScreen();
        appBounds.translate(appLoc.x, appLoc.y);

        PointerInfo mouse = MouseInfo.getPointerInfo();

        // When the pointer is outside the application area, the method returns before the offset
        // or anchor changes, so edge scrolling stops.
        if (!appBounds.contains(mouse.getLocation())) {
          AppEnvironment.logDebug(
              "View scroll ignored: Dragging is out of app rect. ", 1);
          return;
        }

        // Edge scrolling uses the same clamped update and re-anchoring as the pan branch. Here the
        // edit field is reached through the field directly instead of getEditField.
        this.treeView.mapController.scrollOffset.x += limited.x;
        this.treeView.mapController.scrollOffset.y += limited.y;

        this.treeView.mapController.anchor.setLocation(p);

        this.treeView.editField.updateLocation();

        this.treeView.repaint();
      }

      AppEnvironment.logDebug("/ ** NodeInDrag", 2);
    }

  }

  @Override
  public final synchronized void mouseMoved(MouseEvent e) {
    // Non-verbose views get no hover feedback.
    if (!this.treeView.isVerbose()) {
      return;
    }

    // pseudo hover:
    Point p = new Point(e.getPoint());
    Point realPoint = this.treeView.mapController.toContentPoint(p);
    ViewTreeElemHolder holder = this.treeView.mapController.hitTestWith(
        "Main,Stickey", realPoint, false, this.treeView.hitDepth);
    TWMUIViewTreeElemIntf mainView = holder.element;

    // Each move selects the element under the pointer, which may be null when nothing is hit, and
    // repaints the view.
    this.treeView.setSelectedElement(mainView);
    this.treeView.repaint();
  }
}
