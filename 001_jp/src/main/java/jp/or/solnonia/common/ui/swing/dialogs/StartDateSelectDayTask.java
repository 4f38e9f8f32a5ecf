/*
 * Selects the day digits in the start-date text, found at the last "dd" in the format; for
 * "yyyy/MM/dd HH:mm" that is characters 8 and 9.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

final class StartDateSelectDayTask implements Runnable {
	private StartDateFocusListener listener;

	StartDateSelectDayTask(StartDateFocusListener startDateFocusListener) {
		this.listener = startDateFocusListener;
	}

	public final void run() {
		int dayOffset = this.listener.format.lastIndexOf("dd");
		this.listener.editor.getTextField().select(dayOffset, dayOffset + 2);
	}
}
