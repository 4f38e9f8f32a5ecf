/*
 * Applies the dialog's settings when the close button is pressed: it sets the canvas draw-debug
 * level, saves the network and view/edit panels, then hides the dialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class PreferencesOkListener implements ActionListener {
	private PreferencesDialog owner;
	
	PreferencesOkListener(PreferencesDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Draw debugging turns on only in development mode with the box ticked; otherwise the
		// level is reset to 0, even if the box is ticked.
		if (AppEnvironment.isDevel()
				&& owner.drawDebugCheckBox.isSelected()) {
			// Enable Debug Draw
			if (owner.canvas != null) {
				owner.canvas.debugDrawLevel = 1;
				AppEnvironment.logDebug("drawDEBUG ON.", 3);
			}
		} else {
			if (owner.canvas != null) {
				owner.canvas.debugDrawLevel = 0;
				AppEnvironment.logDebug("drawDEBUG OFF.", 3);
			}
		}
		
		// These saves run after the debug level is set, whether or not a canvas exists.
		owner.networkPanel.saveSettings();
		owner.viewEditPanel.saveSettings();
		
		owner.dialog.setVisible(false);
	}
	
}
