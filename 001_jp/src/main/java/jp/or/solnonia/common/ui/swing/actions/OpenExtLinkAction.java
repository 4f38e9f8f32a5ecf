/*
 * Asks the tree view to open the link of its last focused node when the view is focused or active.
 * NodeMenu.refresh enables it only for a single selection whose node has a FileLink or URLLink.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 「外部リンクを開く」アクション.
 */
final class OpenExtLinkAction extends AbstractAction {

    private static final long serialVersionUID = 8999589760222679276L;
    private NodeMenu owner;

    OpenExtLinkAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        owner.treeView.openLink(owner.treeView.getLastFocusedNode());
    }
}
