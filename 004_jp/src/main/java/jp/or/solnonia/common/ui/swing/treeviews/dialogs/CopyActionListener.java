/*
 * Copies the full text of a TWMTextAreaDialog to the system clipboard when its copy button is
 * pressed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyActionListener implements ActionListener {
    private TWMTextAreaDialog dialog;
    CopyActionListener(TWMTextAreaDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	final Toolkit tk = Toolkit.getDefaultToolkit();
	Clipboard cb = tk.getSystemClipboard();
	// クリップボード上に転送するデータ
	StringSelection data = new StringSelection(dialog.textArea.getText());
	// The same StringSelection serves as both contents and ClipboardOwner; getText returns the
	// whole text, so a partial selection does not limit what is copied.
	cb.setContents(data, data);
    }
}
