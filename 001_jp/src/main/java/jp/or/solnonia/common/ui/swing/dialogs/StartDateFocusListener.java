/*
 * When the start-date editor's text field gains focus, queues a StartDateSelectDayTask that
 * selects the day digits, using this listener's format and editor fields.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JSpinner;

final class StartDateFocusListener extends FocusAdapter {
	final String format;

	final JSpinner.DateEditor editor;
	private TaskEditDialog dialog;

	StartDateFocusListener(TaskEditDialog taskEditDialog, String fmt,
			JSpinner.DateEditor ed) {
		this.dialog = taskEditDialog;
		this.format = fmt;
		this.editor = ed;
	}

	public final void focusGained(FocusEvent e) {
		// Deferred, so the selection runs after this focus event has been processed.
		EventQueue.invokeLater(new StartDateSelectDayTask(this));
	}
}
