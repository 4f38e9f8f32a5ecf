/*
 * Runnable that only clears the dialog's body-modified flag, touching neither the text nor the
 * undo history.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

/**
 * 編集状態リセット。
 * 本文の編集状態を解除するのみ。
 *
 */
final class ResetStateTask implements Runnable {
    private NodeEditDialog editor;
    
    
    ResetStateTask(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void run() {
        editor.setBodyModified(false);
    }
}
