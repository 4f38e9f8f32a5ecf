/*
 * Writes the task edit dialog's widgets into the node's TaskInfo when OK is pressed, then hides
 * the dialog. Fields are written only when the modified flag is set. A switched-off option is
 * stored by negating its number rather than by a separate flag, and TaskEditDialog.loadNode reads
 * that encoding back.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import jp.or.solnonia.common.util.node.TaskInfo;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class OkActionListener implements ActionListener {
	private TaskEditDialog dialog;
	
	OkActionListener(final TaskEditDialog owner) {
		this.dialog = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		if (dialog.treeView != null) {
			// The edit log entry is recorded whenever a tree view is set, before the modified
			// check, so it is made even when nothing gets saved.
			dialog.treeView.getEditLog().record("editNode", dialog.node, null, false, "modify task-info.", true);
		}
		if (dialog.modified) {
			NodeLinkApi n = (NodeLinkApi)dialog.node.getUserObject();
			// Reuses the record that loadNode found, or creates a new one for the node if it had
			// none.
			dialog.taskInfo = (dialog.taskInfo != null) ?  dialog.taskInfo : TaskInfo.createTask(n);
			dialog.taskInfo.setDone(dialog.doneBox.isSelected());
			dialog.taskInfo.setPending(dialog.pendingBox.isSelected());
			int progress = ((Integer)dialog.progressModel.getValue()).intValue();
			// a disabled progress level is stored negated, with 1000 standing for 0
			if (!dialog.progressBox.isSelected()) {
				if (progress == 0) {
					// Example: unchecked at 40 stores -40. Unchecked at 0 stores -1000, because -0
					// would be read back as a checked 0.
					progress = 1000;
				}
				progress = -progress;
			}
			dialog.taskInfo.setProgressLevel(progress);
			dialog.taskInfo.setPersonInCharge(dialog.personField.getText());
			dialog.taskInfo.setMemo(dialog.memo.getText());
			dialog.taskInfo.setReqAttention(dialog.attentionBox.isSelected());
			long start = ((Date)dialog.startDateSpinner.getValue()).getTime(); 
			// An unchecked date is stored as its negated epoch milliseconds: date T saves as -T,
			// and loadNode restores it as an unchecked T.
			if (!dialog.startDateBox.isSelected()) {
				start = -start;
			}
			dialog.taskInfo.setStartDate(start);
			long due = ((Date)dialog.dueDateSpinner.getValue()).getTime(); 
			if (!dialog.dueDateBox.isSelected()) {
				due = -due;
			}
			dialog.taskInfo.setDueDate(due);
			dialog.taskInfo.save();
			if (dialog.treeView != null) {
				// This is always true here, since the branch only runs when modified is set.
				dialog.treeView.setModified(dialog.modified);
			}
		}
		// Hidden whether or not anything was saved.
		dialog.dialog.setVisible(false);
	}
}
