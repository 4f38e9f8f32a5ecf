/*
 * Shows the license-info dialog: the first action builds it modal and centred on the main frame
 * and caches it in toolbarHolder, and later actions reuse that instance.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutDialogListener implements ActionListener {
	private S4SApp app;

	AboutDialogListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent e) {
		if (this.app.toolbarHolder == null) {
			this.app.toolbarHolder = new LicenseInfoDialog();
			LicenseInfoDialog.setSupportUserId("2021-03-20 00:00:00+0900");
			this.app.toolbarHolder.setModal(true);
			this.app.toolbarHolder.setLocationRelativeTo(this.app.mainFrame);
		}

		this.app.toolbarHolder.setVisible(true);
		// The dialog is modal, so setVisible blocks until the user closes it, and the title
		// refresh runs after that.
		this.app.updateTitle();
    } 

}
