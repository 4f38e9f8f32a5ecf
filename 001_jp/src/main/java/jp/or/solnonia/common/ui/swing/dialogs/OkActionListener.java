/*
 * Handles the parent-relation dialog's OK button. If the panel has a tree view, the view's edit
 * controller runs "editNode" on the dialog's node with a description, before any changes are
 * saved. The panel's changes are then saved and the dialog is hidden, whether or not a tree view
 * was found.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class OkActionListener implements ActionListener {
    private ParentRelationDialog dialog;

    OkActionListener(ParentRelationDialog o) {
        dialog = o;
    }

    @Override
    public final void actionPerformed(final ActionEvent _e) {
        TreeViewPanel treeView = dialog.pane.getTreeView();
        if (treeView != null) {
            treeView.getEditController().invokeWithDescription("editNode", dialog.node, null, false,
                    "edit main-link property.", true);
            Logger.log("backuped vnode before modify.", 1);
        } else {
            Logger.log("tvc is NULL!", 1);
        }
        dialog.pane.saveChanges();
        dialog.self.setVisible(false);
    }
}
