/*
 * Selects the day digits in the due-date text, found at the last "dd" in the format; for
 * "yyyy/MM/dd HH:mm" that is characters 8 and 9.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

final class DueDateSelectDayTask implements Runnable {

	private DueDateFocusListener listener;

	DueDateSelectDayTask(DueDateFocusListener dueDateFocusListener) {
		this.listener = dueDateFocusListener;
	}

	public final void run() {
		int dayOffset = this.listener.format.lastIndexOf("dd");
		this.listener.editor.getTextField().select(dayOffset, dayOffset + 2);
	}
}
