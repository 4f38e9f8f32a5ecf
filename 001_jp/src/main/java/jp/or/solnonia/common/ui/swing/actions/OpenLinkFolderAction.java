/*
 * Asks the tree view to open the folder for its last focused node when the view is focused or
 * active. NodeMenu.refresh enables it only for a single selection with a FileLink or LinkToOrgNode
 * property.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 「ファイルのあるフォルダを開く」アクション.
 */
final class OpenLinkFolderAction extends AbstractAction {

    private static final long serialVersionUID = 8965589760222679276L;
    private NodeMenu owner;

    OpenLinkFolderAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        owner.treeView.openFolder(owner.treeView.getLastFocusedNode());
    }
}
