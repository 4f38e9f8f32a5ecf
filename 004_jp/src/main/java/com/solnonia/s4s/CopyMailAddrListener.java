/*
 * Button handler that copies the support mail text of its license dialog to the system clipboard.
 * The field is read when the button is clicked, not when the handler is built.
 */
package com.solnonia.s4s;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyMailAddrListener implements ActionListener {
	private LicenseInfoDialog dialog;

	CopyMailAddrListener(LicenseInfoDialog dialogIn) {
		this.dialog = dialogIn;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clip = toolkit.getSystemClipboard();
		StringSelection su = new StringSelection(dialog.supportMailField.getText());
		// The same StringSelection is passed as both the contents and the clipboard owner.
		clip.setContents(su, su);
	}
}
