/*
 * Space-key action from NodeMenu. While the tree view is focused or active, it passes the last
 * focused node to the tree view's openNode without a null check.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 「詳細／開く（自動判定）」アクション.
 * スペースキーを押したときの挙動を規定
 */
final class DetailOpenAction extends AbstractAction {

    private static final long serialVersionUID = 4225729741025365121L;
    private NodeMenu owner;

    DetailOpenAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        owner.treeView.openNode(owner.treeView.getLastFocusedNode());
    }
}
