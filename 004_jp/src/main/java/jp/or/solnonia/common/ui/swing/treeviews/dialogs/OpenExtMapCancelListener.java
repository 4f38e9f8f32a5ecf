/*
 * Handles Cancel in the external-map option dialog: it stores Cancel as the dialog's result, then
 * hides the dialog without disposing it.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenExtMapCancelListener implements ActionListener {
    private OpenExtMapOptionDialog dialog;
    OpenExtMapCancelListener(OpenExtMapOptionDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	dialog.result = OpenExtMapOptionResult.Cancel;
	dialog.setVisible(false);
    }
}
