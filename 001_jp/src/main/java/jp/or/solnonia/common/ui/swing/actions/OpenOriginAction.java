/*
 * Asks the tree view to open the virtual origin of its last focused node when the view is focused
 * or active. NodeMenu.refresh enables it only for a single selected node that has LinkToOrgNode.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 「実体を開く」アクション.
 */
final class OpenOriginAction extends AbstractAction {

    private static final long serialVersionUID = 4995589760222679276L;
    private NodeMenu owner;

    OpenOriginAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        owner.treeView.openVirtualOrigin(owner.treeView.getLastFocusedNode());
    }
}
