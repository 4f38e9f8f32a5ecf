/*
 * Calls refreshContent(true) and only then sets bodyEditing on editor.self, so the flag is raised
 * after the refresh has run.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * 内容を更新し、本文編集中フラグを立てるタスク。
 */
final class EditorEnableTask implements Runnable {
    private NodeEditDialog editor;

    EditorEnableTask(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void run() {
        editor.refreshContent(true);
        editor.self.bodyEditing = true;
    }
}
