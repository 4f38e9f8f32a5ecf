/*
 * Handles the OK button of EulaDialog: records agreement when the agree radio is selected, then
 * hides the dialog either way.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EulaOkActionListener implements ActionListener {
    private EulaDialog dialog;

    EulaOkActionListener(EulaDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent arg0) {
	// Disagree leaves accepted as it was rather than setting it false.
	if (this.dialog.agreeButton.isSelected()) {
	    this.dialog.accepted = true;
	}
	this.dialog.setVisible(false);
	
    }
}
