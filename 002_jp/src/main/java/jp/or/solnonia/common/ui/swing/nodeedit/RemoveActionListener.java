/*
 * Asks for confirmation, then removes the task data from the dialog's node and hides the dialog.
 * An edit log entry is recorded first when a tree view is set.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class RemoveActionListener implements ActionListener {
	private TaskEditDialog dialog;
	
	RemoveActionListener(final TaskEditDialog owner) {
		this.dialog = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		int ok = JOptionPane.showConfirmDialog(
			dialog.dialog,
			dialog.labels.localize("本当にタスク管理情報を削除しますか？", "BtnRemoveTaskInfo/ConfirmationDialog/Message"));
		// showConfirmDialog offers Yes, No and Cancel by default. Only Yes, which equals
		// OK_OPTION, continues; No, Cancel or closing the box returns here without hiding the
		// dialog.
		if (ok != JOptionPane.OK_OPTION) {
			return;
		}
		NodeLinkApi n = null;
		// If no node is loaded or its user object is null, nothing is removed, but the dialog
		// still hides.
		if (dialog.node != null && (n = (NodeLinkApi)dialog.node.getUserObject()) != null) {
			if (dialog.treeView != null) {
				dialog.treeView.getEditLog().record("editNode", dialog.node, null, false, "remove task-info.", true);
				AppEnvironment.logDebugAt("backuped editingNode before modify.", 1);
			}

			n.removeSection("System.Task");
			n.deleteValue("System", "NodeExt");
		}
		dialog.setVisible(false);
	}
}
