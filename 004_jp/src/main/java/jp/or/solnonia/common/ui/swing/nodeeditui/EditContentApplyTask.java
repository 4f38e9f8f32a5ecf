/*
 * Runs on the Swing event thread, queued by EditContentFetchTask, and writes the plain-text
 * content into bodyEditor before marking the body modified.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * リッチテキストエディタから取得したHTMLテキストを本文欄に適用するタスク。
 */
final class EditContentApplyTask implements Runnable {
    private EditContentFetchTask task;
    private String content;

    EditContentApplyTask(EditContentFetchTask edt, String content) {
        this.task = edt;
        this.content = content;
    }

    @Override
    public final void run() {
        // A null text or a null bodyEditor leaves both the text and the flag untouched.
        if (content == null || task.editor.bodyEditor == null) {
            return;
        }
        task.editor.bodyEditor.setText(content);
        task.editor.self.setBodyModified(true);
    }
}
