/*
 * Handles the dialog's sync button by raising the node's ManualSyncReq flag, but only when the
 * element has a file checker that reports itself expanded. The button then stays disabled until
 * the next updateFromElement enables it again.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class ManualSyncListener implements ActionListener {
    private UpdateCheckDialog owner;

    ManualSyncListener(UpdateCheckDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TWMNode node = (TWMNode) this.owner.element.getUserObject();
        // The cast requires the node to be a DataDirNode; any other node type throws
        // ClassCastException.
        DataDirNode dirNode = (DataDirNode) node;
        TreeOperations style = this.owner.element.getFileChecker();
        if ((style != null) && (style.isExpanded())) {
            style.getTimestamp();
            dirNode.setBoolAttribute("System.Link.UpdateCheck", "ManualSyncReq", true);
            this.owner.syncButton.setEnabled(false);
        }
    }
}
