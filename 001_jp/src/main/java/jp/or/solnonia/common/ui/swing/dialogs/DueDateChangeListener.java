/*
 * Enables or disables the due-date spinner to match its checkbox, and first resets the spinner to
 * today's midnight if the loaded task's due date is zero.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DueDateChangeListener implements ChangeListener {
	private TaskEditDialog dialog;

	DueDateChangeListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void stateChanged(ChangeEvent e) {
		// This replaces the epoch that setNode shows for a stored zero date.
		if ((this.dialog.taskInfo != null)
				&& (this.dialog.taskInfo.getDueDate() == 0)) {
			this.dialog.dueDateSpinner.setValue(this.dialog.todayMidnight);
		}

		this.dialog.dueDateSpinner
				.setEnabled(this.dialog.dueDateBox.isSelected());
	}
}
