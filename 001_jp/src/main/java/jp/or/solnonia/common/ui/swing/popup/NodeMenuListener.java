/*
 * Prepares the tree view's popup as it opens and restores the view as it closes. On showing, it
 * makes the view read-only, hides the mini toolbox and stops dragging. It then disables the whole
 * menu when a node lies at the popup's location; otherwise it adds the NodeEdit, MapEdit and
 * NodeOp menu groups if the view has a popup node. On hiding, it lifts read-only mode, resets the
 * cursor and enables four edit actions again.
 */
package jp.or.solnonia.common.ui.swing.popup;

import javax.swing.Action;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.util.search.NodeSearchUtil;

/**
 * ツリー表示のポップアップメニューの状態を制御する．
 */
final class NodeMenuListener implements PopupMenuListener {
    private TreeViewPanel treeView = null;

    ArrowLinkPopup owner;

    NodeMenuListener(ArrowLinkPopup owner, TreeViewPanel treeView) {
        this.owner = owner;
        this.treeView = treeView;
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent p0) {

        Logger.log("will call miniTBXanimStop()", 1);
        // Paired with setReadOnly(false) when the popup hides.
        this.treeView.setReadOnly(true);

        // マウスルーラのツールボックスがあれば隠す
        this.treeView.resetMiniToolBox();

        DiagramView diagramView = this.treeView.mapModel;
        diagramView.dragging = false;

        // ポップアップが出現している位置のノードを得る
        NodeSearchUtil searchUtil =
                diagramView.findNodeAt("Main,Stickey", diagramView.convertPoint(this.owner.treePopup.getLocation()));
        // 位置にノードがあればメニューを無効にする
        if (searchUtil.startView != null) {
            // Returning here skips adding the menu groups. The menu stays disabled until a later
            // opening finds no node at its location.
            this.owner.treePopup.setEnabled(false);
            return;
        }

        this.owner.treePopup.setEnabled(true);
        // Groups are added only when there is a popup node. With none, the menu is enabled but
        // receives nothing here.
        if (this.treeView.popupNode != null) {
            this.treeView.getMenus().getMenu("NodeEdit").addTo(this.owner.treePopup);
            this.treeView.getMenus().getMenu("MapEdit").addTo(this.owner.treePopup);
            this.treeView.getMenus().getMenu("NodeOp").addTo(this.owner.treePopup);
        }

    }

    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent p0) {
        this.treeView.setReadOnly(false);
        DiagramView diagramView = this.treeView.mapModel;
        diagramView.panel.setCursor(Cursors.NORMAL);
        Logger.log("popupMenuWillBecomeInvisible()", 1);

        // These four actions are enabled each time the menu closes, whatever state they were in
        // while it was open.
        Action delAction = this.treeView.getMenus().getAction("deleteAction");
        delAction.setEnabled(true);
        Action delChildAction = this.treeView.getMenus().getAction("deleteAllChildAction");
        delChildAction.setEnabled(true);
        Action thinAction = this.treeView.getMenus().getAction("thinOutAction");
        thinAction.setEnabled(true);
        Action insertAction = this.treeView.getMenus().getAction("insertParentAction");
        insertAction.setEnabled(true);

    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent p0) {
    }

}
