/*
 * Forwards key presses on the select-node-by-id dialog to UiUtils.handleEscape, passing the
 * dialog's self reference as the window to act on.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class NodeIdDialogKeyAdapter extends KeyAdapter {
    private TWMSelectNodeByIdDialog dialog;

    NodeIdDialogKeyAdapter(TWMSelectNodeByIdDialog dialog) {
        this.dialog = dialog;
    }

    public final void keyPressed(KeyEvent keyevent) {
        UiUtils.handleEscape(dialog.self, keyevent);
    }
}
