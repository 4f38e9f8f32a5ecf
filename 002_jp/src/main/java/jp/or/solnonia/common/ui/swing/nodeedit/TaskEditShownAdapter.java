/*
 * Asks for focus on the task edit dialog when it is shown, so key presses reach the
 * TaskEditKeyAdapter registered on the dialog itself.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class TaskEditShownAdapter extends ComponentAdapter {
	private TaskEditDialog dialog = null;
	
	TaskEditShownAdapter(final TaskEditDialog owner) {
		super();
		this.dialog = owner;
	}
	
	@Override
	public final void componentShown(ComponentEvent e) {
		dialog.dialog.requestFocusInWindow();
	}

}
