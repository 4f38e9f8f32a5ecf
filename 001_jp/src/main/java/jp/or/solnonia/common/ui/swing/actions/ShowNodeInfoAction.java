/*
 * Opens a node information dialog for the tree view's popupNode, not the last focused node, when
 * the view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.dialogs.NodeInfoDialog;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 「ノード単位の情報を開く」アクション.
 */
final class ShowNodeInfoAction extends AbstractAction {

    private static final long serialVersionUID = 6608109700443082558L;
    private NodeMenu owner;

    ShowNodeInfoAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        // popupNode must be non-null with MapNode data, or this throws.
        MapNode mnode = (MapNode) owner.treeView.popupNode.getData();
        NodeInfoDialog.show(mnode, owner.treeView);
    }
}
