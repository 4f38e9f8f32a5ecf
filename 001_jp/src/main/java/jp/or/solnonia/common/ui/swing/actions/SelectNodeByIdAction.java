/*
 * Opens a new select-node-by-id dialog on each invocation while the tree view is focused or
 * active. The dialog is centred on the tree view and given the tree view before it is shown.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMSelectNodeByIdDialog;

/**
 * 「IDでノードへジャンプ」アクション.
 */
final class SelectNodeByIdAction extends AbstractAction {

    private static final long serialVersionUID = 4995289760222679276L;
    private NodeMenu owner;

    SelectNodeByIdAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        TWMSelectNodeByIdDialog dlg = new TWMSelectNodeByIdDialog();
        dlg.setLocationRelativeTo(owner.treeView);
        // Set before setVisible so the dialog already has its tree view when displayed, which
        // matters if setVisible blocks.
        dlg.setTreeView(owner.treeView);
        dlg.setVisible(true);
    }
}
