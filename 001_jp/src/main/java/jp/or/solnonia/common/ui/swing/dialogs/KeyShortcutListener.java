/*
 * Passes every key press on the task edit dialog, together with the dialog itself, to
 * GuiUtils.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class KeyShortcutListener extends KeyAdapter {

	private TaskEditDialog dialog;

	KeyShortcutListener(TaskEditDialog taskEditDialog) {
		this.dialog = taskEditDialog;
	}

	public final void keyPressed(KeyEvent e) {
		GuiUtils.handleEscape(this.dialog.dialog, e);
	}
}
