/*
 * Key listener that calls the dialog's handleEscape on Escape and ignores every other key; the
 * Escape event is not consumed.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * エスケープで動作。閉じる
 *
 */
final class EscapeKeyListener extends KeyAdapter {
    private NodeEditDialog editor;

    EscapeKeyListener(NodeEditDialog r) {
        // 基本的にnull判定なし シンプルに配置
        editor = r;
    }
    
    @Override
    public final void keyPressed(KeyEvent e) {
        final int keyCode = e.getKeyCode();
        if ( keyCode == KeyEvent.VK_ESCAPE) {
            // if it come on down, close/via Escape.
            editor.handleEscape();
        }
    }
}
