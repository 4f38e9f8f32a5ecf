/*
 * Hides a TWMTextAreaDialog when its close button is pressed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener implements ActionListener {
    private TWMTextAreaDialog dialog;
    CloseActionListener(TWMTextAreaDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	// Hiding keeps the dialog and its text, so a caller can show it again or read textArea
	// afterwards.
	dialog.setVisible(false);
    }
}
