/*
 * Opens the node information dialog for the node currently in the detail view, passing its TWMNode
 * user object and detailView.self.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノード情報ダイアログの表示要求イベントを処理するリスナー。
 */
final class ShowNodeInfoActionListener implements ActionListener {
    private TWMNodeDetailView detailView;

    ShowNodeInfoActionListener(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Set before the null check, so disableOnCloseOnce is raised even when there is no node
        // and nothing opens.
        detailView.disableOnCloseOnce = true;

        if (detailView.targetNode == null) {
            return;
        }

        // The tree node's user object must be a TWMNode, or the cast throws ClassCastException.
        TWMNode targetTWMNode = (TWMNode)detailView.targetNode.getUserObject();
        TWMNodeDetailView.showNodeInformationDialog(targetTWMNode, detailView.self);
    }
}
