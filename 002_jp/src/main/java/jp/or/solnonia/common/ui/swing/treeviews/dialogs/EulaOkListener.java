/*
 * Handles the EULA OK button: records agreement only when the agree radio button is selected, and
 * hides the dialog in either case.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EulaOkListener implements ActionListener {
    private EulaDialog dialog;

    EulaOkListener(EulaDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        if (dialog.agreeButton.isSelected())
            dialog.agreed = true;
        dialog.setVisible(false);
    }
}
