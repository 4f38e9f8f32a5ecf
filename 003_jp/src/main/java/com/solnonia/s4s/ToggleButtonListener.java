/*
 * Flips the selected state of the clicked button and passes the new state to the active frame's
 * tree view.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class ToggleButtonListener implements ActionListener {
	private S4SApp app;

	ToggleButtonListener(S4SApp app) {
		this.app = app;		
	}

	public final void actionPerformed(ActionEvent event) {
		JButton src = (JButton)event.getSource();
		// A plain JButton does not keep a selected state on click by itself, so it is flipped
		// here; the flip happens even when no frame is active.
		src.setSelected( !src.isSelected() );

		if( this.app.activeFrame != null ) {
			this.app.activeFrame.getTreeView().setToggleState(src.isSelected());
		}
	}
}
