/*
 * Keeps the draw-debug checkbox in step with the canvas when the debug panel gains focus.
 */
package com.solnonia.s4s;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class DebugPanelFocusListener extends FocusAdapter {
	private PreferencesDialog owner;
	
	DebugPanelFocusListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void focusGained(FocusEvent f) {
		// Refresh InitialSelection...
		if (owner.canvas.debugDrawLevel == 0) {
			owner.drawDebugCheckBox.setSelected(false);
		} else {
			owner.drawDebugCheckBox.setSelected(true);
		}
	}
}
