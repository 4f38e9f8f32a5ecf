/*
 * Keeps the inline editor shown when the pointer leaves it: on mouse exit it calls
 * setVisible(true), which also pauses the tree view's animation and asks for focus.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.Logger;

final class MouseHandler extends MouseAdapter {
    private InlineTextField editor;

    MouseHandler(final InlineTextField _ed) {
        editor = _ed;
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
        editor.self.setVisible(true);
        Logger.log("Mouse exit..", 1);
    }

}
