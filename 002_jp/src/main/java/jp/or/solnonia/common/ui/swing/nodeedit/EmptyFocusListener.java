/*
 * Focus listener that accepts focus events for a DetailDialog and does nothing with them.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class EmptyFocusListener implements FocusListener {
	@SuppressWarnings("unused")
	private DetailDialog owner = null;
	
	EmptyFocusListener(DetailDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void focusLost(FocusEvent e) {
	}

	@Override
	public final void focusGained(FocusEvent e) {
	}

}
