/*
 * Steps the tree view forward through its history when the view is focused or active and its
 * editor is hidden.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 「History Forward」.
 */
final class HistoryForwardAction extends AbstractAction {

    private static final long serialVersionUID = 1998289767222679276L;
    private NodeMenu owner;

    HistoryForwardAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        // NodeMenu binds this to '>' and to shifted '<' and '.', keys that also occur in edited
        // text, hence this check.
        if (owner.treeView.editor.isVisible()) {
            return;
        }

        owner.treeView.historyForward();
    }
}
