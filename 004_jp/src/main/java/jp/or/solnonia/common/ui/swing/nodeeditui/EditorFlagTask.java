/*
 * Holds a boolean and passes it to setHtmlCheckBox when run, so the checkbox update can be queued
 * as a Runnable.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * HTMLチェックボックスの状態を設定するタスク。
 */
final class EditorFlagTask implements Runnable {
    private NodeEditDialog editor;
    private boolean visible;

    EditorFlagTask(NodeEditDialog ed, boolean visible) {
        this.editor = ed;
        this.visible = visible;
    }

    @Override
    public final void run() {
        editor.setHtmlCheckBox(visible);
    }
}
