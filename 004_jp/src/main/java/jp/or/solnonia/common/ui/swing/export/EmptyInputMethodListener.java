/*
 * Input method listener whose two callbacks do nothing; the options pane attaches it to its export
 * path field.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

final class EmptyInputMethodListener implements InputMethodListener {

	EmptyInputMethodListener() {
		super();
	}

	@Override
	public final void caretPositionChanged(final InputMethodEvent event) {

	}

	@Override
	public final void inputMethodTextChanged(final InputMethodEvent event) {

	}
}
