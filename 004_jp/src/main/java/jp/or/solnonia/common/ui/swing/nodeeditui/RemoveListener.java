/*
 * Deletes a node's task management data after the user confirms. On Yes, it records an editNode
 * undo step through the tree view when one is attached. It then removes the System.Task namespace
 * and the System/NodeExt attribute from the node behind the dialog's tree element, and finally
 * hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * タスク情報削除ボタンが押された時に、確認の上で情報を削除してダイアログを閉じるリスナー
 *
 */
final class RemoveListener implements ActionListener {
    private TaskEditDialog owner;

    RemoveListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Any choice but Yes, including closing the prompt, leaves the task info untouched.
        int option = JOptionPane.showConfirmDialog(owner.dialog,
                owner.messages.localize("本当にタスク管理情報を削除しますか？",
                        "BtnRemoveTaskInfo/ConfirmationDialog/Message"));
        if (option == JOptionPane.YES_OPTION) {

            // With no tree element or no node object, nothing is removed, but the dialog is still
            // hidden below.
            if (owner.treeElement != null) {
                TWMNode viewNode = (TWMNode)owner.treeElement.getUserObject();
                if (viewNode != null) {
                    if (owner.treeView != null) {
                        // The undo step is recorded before the removals, so it runs while the task
                        // data is still on the node.
                        owner.treeView.getUndoManager().execute("editNode", owner.treeElement, null, false,
                                "remove task-info.", true);
                        AppEnvironment.logDebug("backuped editingNode before modify.", 1);
                    }
                    viewNode.removeNamespace("System.Task");
                    viewNode.removeAttribute("System", "NodeExt");
                }
            }
            // Removal does not go through saveTaskInfo, so neither the modified flag nor
            // treeView.setModified is involved here.
            owner.setVisible(false);
        }
    }
}
