/*
 * Copies a location string for the selected node to the system clipboard and logs it: the tree
 * view's bound file path, then a '#', then a node id. It stops without copying when the tree view
 * is neither focused nor active, when nothing is selected, or when no file path is bound.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 「ノードの位置を Clipboard にコピー」アクション.
 */
final class CopyNodeLocationAction extends AbstractAction {

    private static final long serialVersionUID = 6308109700443082558L;
    private NodeMenu owner;

    CopyNodeLocationAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        GraphNode gnode = owner.treeView.getSelectedNode();
        if (gnode == null) {
            return;
        }

        // The node's data must be a MapNode, or the cast throws.
        MapNode mnode = (MapNode) gnode.getData();
        String nodeId = mnode.getNodeId();
        String virtualMark = "";
        // A virtual node copies its original node's id and gets a '(V)' mark in the log only; e.g.
        // path /w/a.map with original id 42 copies /w/a.map#42.
        if (DataModelTree.isVirtual(mnode)) {
            nodeId = mnode.getOrgNodeId();
            virtualMark = "(V)";
        }

        String filePath = owner.treeView.bindedFilePath;
        if (filePath == null) {
            return;
        }

        String loc = filePath + "#" + nodeId;
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection ss = new StringSelection(loc);
        // The selection object is passed as its own clipboard owner.
        clipboard.setContents(ss, ss);
        Logger.log("Copied node location: " + loc + virtualMark, 1);
    }
}
