/*
 * Action listener that hides the TextSearchDialog passed to its constructor; setVisible(false)
 * only hides the dialog, so it can be shown again later.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener implements ActionListener {
	private TextSearchDialog dialog;
	HideDialogListener(TextSearchDialog dialog) { this.dialog = dialog; }
    public final void actionPerformed(ActionEvent ae) {
        this.dialog.setVisible(false);
    }
}
