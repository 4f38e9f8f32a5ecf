/*
 * Queued by EditorContentSyncTask to load the visual editor's raw content into bodyEditor.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * 本文欄を指定の値に更新し、アンドゥ履歴を破棄するタスク。
 */
final class EditorContentResetTask implements Runnable {
    private EditorContentSyncTask task;
    private String content;

    EditorContentResetTask(EditorContentSyncTask edt, String content) {
        this.task = edt;
        this.content = content;
    }

    @Override
    public final void run() {
        task.editor.bodyEditor.setText(content);
        // Clearing the history after setText means undo cannot step back past the newly loaded
        // text.
        task.editor.bodyUndoManager.discardAllEdits();
    }
}
