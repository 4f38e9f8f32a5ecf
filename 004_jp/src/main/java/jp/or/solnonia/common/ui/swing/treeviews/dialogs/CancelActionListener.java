/*
 * Action listener for the cancel button of TWMSelectNodeByIdDialog, built with the dialog it acts
 * on.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
    private TWMSelectNodeByIdDialog dialog;
    CancelActionListener(TWMSelectNodeByIdDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	// Only hides the dialog and does not dispose it, so it can be shown again with the typed Id
	// still in the field.
	dialog.self.setVisible(false);
    }
}
