/*
 * Ties the inline editor's focus to its tree view: while the field holds focus the tree view is
 * set inactive, and the view is set active again when the field loses focus.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.core.Logger;

final class FocusHandler extends FocusAdapter {
    private InlineTextField editor;

    FocusHandler(final InlineTextField _ed) {
        editor = _ed;
    }

    @Override
    public final void focusLost(final FocusEvent e) {
        editor.treeView.setActive(true);
        Logger.log("Focus Lost.", 1);
    }

    @Override
    public final void focusGained(final FocusEvent e) {
        editor.treeView.setActive(false);
        Logger.log("Focus Gained.", 1);
    }
}
