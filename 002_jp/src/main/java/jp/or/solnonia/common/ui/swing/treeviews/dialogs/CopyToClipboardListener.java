/*
 * Copies the whole current text of a TextAreaDialog's text area to the system clipboard each time
 * the action fires.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyToClipboardListener implements ActionListener {
	private TextAreaDialog dialog;

    CopyToClipboardListener(TextAreaDialog dialog) {
    	this.dialog = dialog;
    }

    @Override
	public final void actionPerformed(ActionEvent e) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();

        String strTemp = dialog.textArea.getText();
        StringSelection stringSelection = new StringSelection(strTemp);

        // The StringSelection serves as both the contents and the ownership callback, so no
        // separate ClipboardOwner object is needed.
        clipboard.setContents(stringSelection, stringSelection);
    }
}
