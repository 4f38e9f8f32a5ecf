/*
 * Closes the language selector without saving anything, hiding it through its self reference and
 * leaving selectedLanguage as it was.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.i18n.LangManager;

final class LangCancelListener implements ActionListener {
    private TWMLangSelectorDialog dialog;

    LangCancelListener(TWMLangSelectorDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        dialog.self.setVisible(false);
        LangManager languageSource = dialog.languageSource;
    }
}
