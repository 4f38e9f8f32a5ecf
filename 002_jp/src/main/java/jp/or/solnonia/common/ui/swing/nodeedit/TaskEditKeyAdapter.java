/*
 * Passes each key press on the task edit dialog, together with that dialog, to
 * UiUtils.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class TaskEditKeyAdapter extends KeyAdapter {
	private TaskEditDialog dialog;

	TaskEditKeyAdapter(final TaskEditDialog owner) {
		super();
		this.dialog = owner;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		UiUtils.handleEscape(dialog.dialog, e);
	}
}
