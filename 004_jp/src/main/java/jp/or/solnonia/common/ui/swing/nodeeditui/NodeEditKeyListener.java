package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * Escapeキー押下時にダイアログを閉じる要求を出し、Shift+Tab押下時に表題欄へフォーカスを移すリスナー。
 */
final class NodeEditKeyListener extends KeyAdapter {
    private NodeEditDialog editor;

    NodeEditKeyListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        final int code = e.getKeyCode();
        // 27 is Escape; it asks the dialog to close rather than closing it directly.
        if (code == 27) {
            editor.requestClose();
        }

        // 9 is Tab; only Shift+Tab moves focus back to the title field.
        if (code == 9 && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
            AppEnvironment.logDebug("Tab+Shiftdown.", 1);
            editor.nameEditor.requestFocus();
        }
    }
}
