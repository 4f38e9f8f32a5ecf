/*
 * Selects the two characters of the last "dd" in the date pattern inside the date editor's text
 * field.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

final class SelectDayRunnable implements Runnable {
	private DateEditorFocusAdapter focusAdapter;
	
	SelectDayRunnable(final DateEditorFocusAdapter owner) {
		this.focusAdapter = owner;
	}
	
	@Override
	public final void run() {
		// For "yyyy/MM/dd HH:mm" this gives 8, so characters 8 to 10, the day digits, are
		// selected.
		int sel = focusAdapter.format.lastIndexOf("dd");
		focusAdapter.dateEditor.getTextField().select(sel, sel + 2);
	}
}
