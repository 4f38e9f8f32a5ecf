/*
 * Forwards every key press that the task edit dialog receives to SwingDialogUtil.handleEscape,
 * along with the owner's dialog. Key release and key typed events are ignored, as in KeyAdapter.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * ダイアログのキー入力を処理するKeyAdapter。
 *
 */
final class DialogKeyListener extends KeyAdapter {
    private TaskEditDialog owner;
    DialogKeyListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        SwingDialogUtil.handleEscape(owner.dialog, e);
    }
}
