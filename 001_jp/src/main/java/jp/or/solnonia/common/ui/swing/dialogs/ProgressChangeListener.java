/*
 * Enables the progress spinner only while the progress checkbox is selected; the constructor
 * registers this listener before selecting that box, so the initial selection already fires it.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProgressChangeListener implements ChangeListener {
	private TaskEditDialog dialog;

	ProgressChangeListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void stateChanged(ChangeEvent e) {
		this.dialog.progressSpinner.setEnabled(this.dialog.progressBox
				.isSelected());
	}
}
