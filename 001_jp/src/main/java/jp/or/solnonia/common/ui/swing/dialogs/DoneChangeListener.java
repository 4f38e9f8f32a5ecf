/*
 * Sets the task edit dialog's modified flag on any property change event from the done checkbox;
 * SaveButtonListener stores task data only while that flag is set.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DoneChangeListener implements PropertyChangeListener {

	private TaskEditDialog dialog;

	DoneChangeListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void propertyChange(PropertyChangeEvent arg0) {
		this.dialog.modified = true;
	}

}
