/*
 * Focus handler that, whenever its component gains focus, asks the dialog's search field to take
 * focus within the same window.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class SearchFieldFocusHandler extends FocusAdapter {
    private TextSearchDialog dialog;
    SearchFieldFocusHandler(TextSearchDialog dialog) { this.dialog = dialog; }
    public final void focusGained(FocusEvent e) {
        dialog.searchField.requestFocusInWindow();
    }
}
