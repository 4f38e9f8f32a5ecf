/*
 * Handles the Task Management button: opens a new TaskEditDialog loaded with the node under edit
 * and centered on the node dialog. Because it is modal, setVisible blocks until the user closes
 * it, and the dialog is then disposed.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class TaskEditAction implements ActionListener {
	private jp.or.solnonia.common.ui.swing.nodeedit.NodeEditDialog dialog;
	TaskEditAction(jp.or.solnonia.common.ui.swing.nodeedit.NodeEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e0) {
		TreeNode node;
		NodeLinkApi nl = (NodeLinkApi) (node = dialog.getNode()).getUserObject();

		if (node != null && nl != null) {
			dialog.taskDialog = new TaskEditDialog();
			dialog.taskDialog.loadNode(node);
			dialog.taskDialog.setLocationRelativeTo(dialog.self);
			dialog.taskDialog.setResizable(false);
			dialog.taskDialog.setModal(true);
			dialog.taskDialog.setVisible(true);
			dialog.taskDialog.dispose();
		}
	}
}
