/*
 * Focus listener for a date spinner's text field. On focus it queues a SelectDayRunnable, which
 * selects the day digits in the shown date.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JSpinner;

final class DateEditorFocusAdapter extends FocusAdapter {
	private TaskEditDialog dialog = null;
	/**
	 * Package-visible so that SelectDayRunnable can read the editor and the pattern when it runs.
	 */
	final JSpinner.DateEditor dateEditor;
	final String format;
	
	DateEditorFocusAdapter(
		final TaskEditDialog owner, 
		final String format, 
		final JSpinner.DateEditor dateEditor) {
		this.dialog = owner;
		this.format = format;
		this.dateEditor = dateEditor;
	}
	
	@Override
	public final void focusGained(FocusEvent e) {
		// Deferred with invokeLater so the selection is made after the current focus event has
		// been fully handled.
		EventQueue.invokeLater(new SelectDayRunnable(this));
	}
}
