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
        // Escape asks the dialog to close rather than closing it directly.
        if (code == KeyEvent.VK_ESCAPE) {
            editor.requestClose();
        }

        // Only Shift+Tab moves focus back to the title field.
        if (code == KeyEvent.VK_TAB && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
            AppEnvironment.logDebug("Tab+Shiftdown.", 1);
            editor.nameEditor.requestFocus();
        }
    }
}
