/*
 * Switches the search dialog between search mode and replace mode whenever the replace radio
 * button's state changes. It shows or hides the replace row, sets the button caption and the
 * search-field tooltip from localized text, and sets the case-sensitivity checkbox.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ReplaceToggleListener implements ChangeListener {
    private SearchDialog dialog;

    ReplaceToggleListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void stateChanged(ChangeEvent changeevent) {
        dialog.replaceRow.setVisible(dialog.replaceRadio.isSelected());
        if (dialog.replaceRadio.isSelected()) {
            dialog.searchButton.setText(SearchDialog.searchResources.localize("\u7F6E\u63DB", "RadioBtn/Replace"));
            dialog.searchField.setToolTipText(SearchDialog.searchResources.localize("\u7F6E\u63DB\u306E\u969B\u306F\u691C\u7D22\u30AD\u30FC\u30EF\u30FC\u30C9\u306F\uFF11\u3064\u306E\u307F\u6307\u5B9A\u3067\u304D\u307E\u3059\uFF08\u534A\u89D2\u30B9\u30DA\u30FC\u30B9\u4F7F\u7528\u53EF\uFF09", "InputTextArea/SearchKey/ToolTipText/Replace"));
            // In replace mode, case sensitivity is forced on and locked so the user cannot clear
            // it.
            dialog.caseSensitiveCheck.setEnabled(false);
            dialog.caseSensitiveCheck.setSelected(true);
        } else {
            dialog.searchButton.setText(SearchDialog.searchResources.localize("\u691C\u7D22", "RadioBtn/Search"));
            dialog.searchField.setToolTipText(SearchDialog.searchResources.localize("\u534A\u89D2\u30B9\u30DA\u30FC\u30B9\u533A\u5207\u308A\u3067AND\u6761\u4EF6\u691C\u7D22\u304C\u3067\u304D\u307E\u3059", "InputTextArea/SearchKey/ToolTipText/Search"));
            // Leaving replace mode unlocks the checkbox and resets it to unchecked, whatever its
            // state was before replace mode was chosen.
            dialog.caseSensitiveCheck.setEnabled(true);
            dialog.caseSensitiveCheck.setSelected(false);
        }
    }
}
