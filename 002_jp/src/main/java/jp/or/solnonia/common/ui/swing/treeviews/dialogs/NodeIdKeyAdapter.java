/*
 * A separate listener class with the same escape handling as NodeIdDialogKeyAdapter; it hands each
 * key press and the dialog's self reference to UiUtils.handleEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class NodeIdKeyAdapter extends KeyAdapter {
    private TWMSelectNodeByIdDialog dialog;

    NodeIdKeyAdapter(TWMSelectNodeByIdDialog dialog) {
        this.dialog = dialog;
    }

    public final void keyPressed(KeyEvent keyevent) {
        UiUtils.handleEscape(dialog.self, keyevent);
    }
}
