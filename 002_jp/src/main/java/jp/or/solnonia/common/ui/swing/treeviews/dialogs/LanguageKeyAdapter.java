/*
 * Passes each key press in the search dialog to UiUtils.handleEscape together with the dialog's
 * self reference, so escape handling is shared with the other dialogs.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

@SuppressWarnings("serial")
final class LanguageKeyAdapter extends KeyAdapter {
    private SearchDialog dialog = null;

    LanguageKeyAdapter(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void keyPressed(KeyEvent keyevent) {
    	UiUtils.handleEscape(dialog.self, keyevent);
    }
}
