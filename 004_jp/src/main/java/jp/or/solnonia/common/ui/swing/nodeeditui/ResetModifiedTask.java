/*
 * Clears the body modified flag with setBodyModified(false). This undoes what the document
 * listeners set.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * 編集済みフラグをリセットする処理。
 */
final class ResetModifiedTask implements Runnable {
    private NodeEditDialog editor;

    ResetModifiedTask(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void run() {
        editor.setBodyModified(false);
    }
}
