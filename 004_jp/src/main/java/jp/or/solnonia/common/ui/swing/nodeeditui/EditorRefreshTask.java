/*
 * Saves the dialog. When the visual tab is showing, the passed flag is true and the node is an
 * HTML node, it first copies the visual editor's content into bodyEditor.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * 編集内容の更新処理を行うタスク。
 */
final class EditorRefreshTask implements Runnable {
    private NodeEditDialog editor;
    private boolean modified;

    EditorRefreshTask(NodeEditDialog ed, boolean modified) {
        this.editor = ed;
        this.modified = modified;
    }

    @Override
    public final void run() {
        // true means the plain body tab is showing, and then no copy is needed.
        boolean isStandardEditor = editor.isBodyTabSelected();

        // HTML表示モードで編集された場合のみ、本文編集サイドの内容を同期させる
        if (!isStandardEditor && editor.visualEditor != null) {
            if (modified && NodeEditDialog.isHtmlNode(editor.getTreeElement())) {
                String buff = editor.visualEditor.getEditContent();
                // If getEditContent returns null or bodyEditor is null, the copy is skipped but
                // the save still runs.
                if (buff != null && editor.bodyEditor != null) {
                    editor.bodyEditor.setText(buff);
                    AppEnvironment.debugLog("HTML Content was modified: " + editor.self.visualEditor.isModified());
                }
            }
        }
        // Runs in every case, whether or not content was copied.
        editor.save();
    }
}
