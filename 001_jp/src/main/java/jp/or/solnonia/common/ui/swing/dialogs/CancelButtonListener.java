/*
 * Hides the task edit dialog when its cancel button is pressed, and writes none of the edited
 * fields back to the node.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener {

	private TaskEditDialog dialog;

	CancelButtonListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void actionPerformed(ActionEvent e) {
		this.dialog.dialog.setVisible(false);
	}
}
