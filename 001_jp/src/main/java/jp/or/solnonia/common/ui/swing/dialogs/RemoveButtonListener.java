/*
 * Deletes a node's task data after confirmation. When the node and its map node exist, it takes an
 * undo backup if a tree view is set, then removes the System.Task scope and the System NodeExt
 * property. The dialog closes only on a positive answer.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.util.search.node.MapNode;

final class RemoveButtonListener implements ActionListener {

	private TaskEditDialog dialog;

	RemoveButtonListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void actionPerformed(ActionEvent e) {
		int ret = JOptionPane.showConfirmDialog(dialog.dialog, dialog.taskBundle
				.getText("本当にタスク管理情報を削除しますか？",
						"BtnRemoveTaskInfo/ConfirmationDialog/Message"));
		// OK_OPTION equals YES_OPTION, so this matches the Yes button of the default confirm
		// dialog.
		if (ret == JOptionPane.OK_OPTION) {
			if (this.dialog.node != null) {
				MapNode vnode = (MapNode) this.dialog.node
						.getMapNode();
				if (vnode != null) {
					if (this.dialog.treeView != null) {
						this.dialog.treeView.getEditController()
								.backup("editNode", this.dialog.node, null,
										false, "remove task-info.", true);
						Logger.log("backuped editingNode before modify.", 1);
					}

					vnode.removeScope("System.Task");
					vnode.removeProperty("System", "NodeExt");
				}
			}
			this.dialog.setVisible(false);
		}
	}
}
