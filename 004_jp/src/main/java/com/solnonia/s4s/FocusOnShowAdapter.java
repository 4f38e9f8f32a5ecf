/*
 * When the About dialog becomes visible, it requests keyboard focus for the dialog itself, so its
 * key listeners receive key presses.
 */
package com.solnonia.s4s;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FocusOnShowAdapter extends ComponentAdapter
{
	private AboutDialog dialog;
	FocusOnShowAdapter(AboutDialog owner){
		this.dialog = owner;
	}
	
	@Override
	public final void componentShown(ComponentEvent e) 
	{
		// Gain keyboard focus when shown
		this.dialog.self.requestFocusInWindow();
	}
}
