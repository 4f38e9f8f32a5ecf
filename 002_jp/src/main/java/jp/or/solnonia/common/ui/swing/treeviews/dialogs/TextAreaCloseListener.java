/*
 * Hides the TextAreaDialog when its close button fires; the dialog is hidden, not disposed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextAreaCloseListener implements ActionListener {
    private TextAreaDialog dialog;

    TextAreaCloseListener(TextAreaDialog dialog) {
    	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
    }
}
