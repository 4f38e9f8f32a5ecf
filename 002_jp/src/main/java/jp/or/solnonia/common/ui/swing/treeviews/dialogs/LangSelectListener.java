/*
 * Applies the language chosen in the selector dialog: it stores the selected entry's value, asks
 * the language source to save the user language, and then hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class LangSelectListener implements ActionListener {
    private TWMLangSelectorDialog dialog;

    LangSelectListener(TWMLangSelectorDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // With nothing selected the index is -1; the action then returns, and the dialog stays
        // open with no change.
        if (dialog.languageList.getSelectedIndex() < 0) {
            return;
        }
        dialog.selectedLanguage = ((NodeLinkApi)dialog.languageModel.getElementAt(dialog.languageList.getSelectedIndex())).getValue();
        dialog.languageSource.saveUserLang();
        dialog.self.setVisible(false);
    }
}
