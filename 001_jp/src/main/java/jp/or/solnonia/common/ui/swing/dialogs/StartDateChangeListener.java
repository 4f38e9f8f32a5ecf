/*
 * Enables or disables the start-date spinner to match its checkbox, and first resets the spinner
 * to today's midnight if the loaded task's start date is zero.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StartDateChangeListener implements ChangeListener {
	private TaskEditDialog dialog;

	StartDateChangeListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void stateChanged(ChangeEvent e) {
		// This replaces the epoch that setNode shows for a stored zero date.
		if ((this.dialog.taskInfo != null)
				&& (this.dialog.taskInfo.getStartDate() == 0)) {
			this.dialog.startDateSpinner.setValue(this.dialog.todayMidnight);
		}

		this.dialog.startDateSpinner.setEnabled(this.dialog.startDateBox
				.isSelected());
	}
}
