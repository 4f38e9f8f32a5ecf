/*
 * Requests keyboard focus for the task edit dialog each time it is shown, so that the key listener
 * registered on the dialog can receive Escape presses.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogShownListener extends ComponentAdapter {

	private TaskEditDialog dialog;

	DialogShownListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void componentShown(ComponentEvent e) {
		// Note:ダイアログが可視化されたら、フォーカスを与える。
		this.dialog.dialog.requestFocusInWindow();
	}
}
