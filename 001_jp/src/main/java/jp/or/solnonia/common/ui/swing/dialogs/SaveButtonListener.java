/*
 * Copies the task edit dialog's fields into the node's Reminder and stores it when OK is pressed.
 * A backup is taken whenever a tree view is set, but fields are written only if the modified flag
 * is set; the Reminder is created if the node had none. The dialog is hidden afterwards in every
 * case.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.search.Reminder;

final class SaveButtonListener implements ActionListener {

	private TaskEditDialog dialog;

	SaveButtonListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void actionPerformed(ActionEvent e) {
		if (this.dialog.treeView != null) {
			// イベント起点ノードに対するbackup.
			this.dialog.treeView.getEditController().backup("editNode",
					this.dialog.node, null, false, "modify task-info.", true);
		}

		if (this.dialog.modified) {
			MapNode vnode = (MapNode) this.dialog.node.getMapNode();

			if (this.dialog.taskInfo == null) {
				this.dialog.taskInfo = Reminder.createTaskInfo(vnode);
			}

			this.dialog.taskInfo.setDone(this.dialog.doneBox.isSelected());
			this.dialog.taskInfo
					.setPending(this.dialog.pendingBox.isSelected());
			int progressLevel = ((Integer) this.dialog.progressModel.getValue())
					.intValue();
			// Unchecked progress is stored negated, with 0 first turned into 1000 so that it stays
			// negative: 40 becomes -40 and 0 becomes -1000; setNode decodes both.
			if (!this.dialog.progressBox.isSelected()) {
				if (progressLevel == 0) {
					progressLevel = 1000;
				}
				progressLevel = -progressLevel;
			}
			this.dialog.taskInfo.setProgressLevel(progressLevel);
			this.dialog.taskInfo
					.setPersonInCharge(this.dialog.personInChargeField.getText());
			this.dialog.taskInfo.setMemo(this.dialog.memoEditor.getText());

			this.dialog.taskInfo.setAttention(this.dialog.attentionBox
					.isSelected());

			long sselectedStartDate = ((Date) this.dialog.startDateSpinner
					.getValue()).getTime();
			// Unchecked dates are likewise stored negated, e.g. 5000 ms becomes -5000; setNode
			// treats any value at or below zero as unchecked.
			if (!this.dialog.startDateBox.isSelected()) {
				sselectedStartDate = -sselectedStartDate;
			}
			this.dialog.taskInfo.setStartDate(sselectedStartDate);
			long selectedEndDate = ((Date) this.dialog.dueDateSpinner.getValue())
					.getTime();

			if (!this.dialog.dueDateBox.isSelected()) {
				selectedEndDate = -selectedEndDate;
			}
			this.dialog.taskInfo.setDueDate(selectedEndDate);

			this.dialog.taskInfo.store();

			if (this.dialog.treeView != null) {
				this.dialog.treeView
						.setModified(this.dialog.modified);
			}
		}
		dialog.dialog.setVisible(false);
	}

}
