/*
 * Reads the visual editor's content without converting it, and queues EditorContentResetTask on
 * the Swing event thread to load it and clear the undo history.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.SwingUtilities;

/**
 * リッチテキストエディタから内容を取得するタスク。
 */
final class EditorContentSyncTask implements Runnable {
    final NodeEditDialog editor;

    EditorContentSyncTask(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void run() {
        String buff;
        buff = editor.visualEditor.getEditContent();
        SwingUtilities.invokeLater(new EditorContentResetTask(this, buff));
    }
}
