/*
 * Moves keyboard focus from the SearchDialog's search field to the next component in its focus
 * cycle when the action fires.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FocusNextActionListener implements ActionListener {
    private SearchDialog dialog;

    FocusNextActionListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        dialog.searchField.transferFocus();
    }
}
