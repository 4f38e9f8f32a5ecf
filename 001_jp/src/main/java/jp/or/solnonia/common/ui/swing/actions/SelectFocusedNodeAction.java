/*
 * Selects the tree view's last focused node by calling focusNodeWith with both flags false. It
 * runs only when the view is focused or active, the editor is hidden and some node has focus.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.GraphNode;

/**
 * 「フォーカスしているノードを選択する」アクション.
 */
final class SelectFocusedNodeAction extends AbstractAction {

    private static final long serialVersionUID = 4995289760222678276L;
    private NodeMenu owner;

    SelectFocusedNodeAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        // Bound window-wide to plain J, so this check keeps typing from triggering it.
        if (owner.treeView.editor.isVisible()) {
            return;
        }

        GraphNode gnode = owner.treeView.getLastFocusedNode();
        if (gnode != null) {
            owner.treeView.focusNodeWith(gnode, false, false);
        }
    }
}
