/*
 * Handles key presses in the search dialog: escape handling is delegated to UiUtils, and Enter
 * starts a search.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

@SuppressWarnings("serial")
final class SearchEnterKeyAdapter extends KeyAdapter {
    private SearchDialog dialog = null;

    SearchEnterKeyAdapter(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public final void keyPressed(KeyEvent keyevent) {
        // Escape handling runs first on every key, before the Enter check.
        UiUtils.handleEscape(dialog.self, keyevent);
        int i;
        switch(i = keyevent.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            dialog.search();
            break;
        }
    }
}
