/*
 * Points the properties dialog at the active frame and shows it. It does nothing until the dialog
 * exists.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * プロパティダイアログの表示用
 */
final class ShowPanelListener implements ActionListener {
	private S4SApp app;

	ShowPanelListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		if(this.app.propertiesDialog != null) {
			// The frame, which may be null, is assigned before showing so the dialog opens on the
			// current frame.
			this.app.propertiesDialog.setFrame(this.app.activeFrame);
			this.app.propertiesDialog.setVisible(true);
		}
	}
}
