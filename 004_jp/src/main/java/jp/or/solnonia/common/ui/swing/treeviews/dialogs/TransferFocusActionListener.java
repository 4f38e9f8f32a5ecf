/*
 * Moves keyboard focus from TextSearchDialog's search field to the next component in focus order
 * when its action fires; it does not start a search.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TransferFocusActionListener implements ActionListener {
    private TextSearchDialog dialog;

    TransferFocusActionListener(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

	dialog.searchField.transferFocus();
    }
}
