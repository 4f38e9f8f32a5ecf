/*
 * Button handler that copies the support ID text of its license dialog to the system clipboard.
 * The field is read when the button is clicked, not when the handler is built.
 */
package com.solnonia.s4s;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopySupportIdListener implements ActionListener {
	private LicenseInfoDialog dialog;

	CopySupportIdListener(LicenseInfoDialog dialogIn) {
		this.dialog = dialogIn;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clip = toolkit.getSystemClipboard();
		StringSelection str = new StringSelection(dialog.supportIdField.getText());
		// The same StringSelection is passed as both the contents and the clipboard owner.
		clip.setContents(str, str);
	}
}
