/*
 * Toggles the open state of the tree view's last focused node. It does nothing when the view is
 * not focused or active, when the editor is visible, or when no node has focus.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.GraphNode;

/**
 * 「サブツリーの開閉」.
 */
final class OpenCloseBranchAction extends AbstractAction {

    private static final long serialVersionUID = 1998289760222679276L;
    private NodeMenu owner;

    OpenCloseBranchAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        if (owner.treeView.editor.isVisible()) {
            return;
        }

        GraphNode gnode;
        if ((gnode = owner.treeView.getLastFocusedNode()) != null) {
            // Passes the inverse of the current state, so open becomes closed and closed becomes
            // open.
            owner.treeView.setNodeOpen(gnode, !gnode.isOpen());
        }
    }
}
