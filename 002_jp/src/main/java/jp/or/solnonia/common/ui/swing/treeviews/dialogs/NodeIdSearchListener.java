/*
 * Selects, in the tree view, the node whose id is typed in the dialog's field. If the tree view
 * reports no match, an error dialog shows a localized message followed by the id that was
 * searched.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.AppEnvironment;

final class NodeIdSearchListener implements ActionListener {
    private TWMSelectNodeByIdDialog dialog;

    NodeIdSearchListener(TWMSelectNodeByIdDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // Without a tree view the action does nothing, and no error is shown either.
        if (dialog.treeView != null)
            if (!dialog.treeView.selectNodeById(dialog.nodeIdField.getText()))
                AppEnvironment.showErrorDialog(TWMSelectNodeByIdDialog.nodeIdResources.localize("No node found has specified Id", "Dialogs/ErrorDialog/Message") + "\nId: " + dialog.nodeIdField.getText(), TWMSelectNodeByIdDialog.nodeIdResources.localize("Node not found", "Dialogs/ErrorDialog/Title"));
    }
}
