/*
 * Applies the parent-relation panel on OK: it first registers an "editNode" entry with the tree
 * view's undo manager, then calls applyChanges and hides the dialog. Without a tree view, it logs
 * and still applies the changes, so no undo entry is made.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class ParentRelationOkListener implements ActionListener {
    private ParentRelationEditDialog owner;

    ParentRelationOkListener(ParentRelationEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TWMTreeViewComponent treeView = this.owner.editor.getTreeView();
        if (treeView != null) {
            treeView.getUndoManager().execute("editNode", this.owner.element, null, false, "edit main-link property.", true);

            AppEnvironment.logDebug("backuped vnode before modify.", 1);
        } else {
            AppEnvironment.logDebug("tvc is NULL!", 1);
        }

        this.owner.editor.applyChanges();
        this.owner.self.setVisible(false);
    }
}
