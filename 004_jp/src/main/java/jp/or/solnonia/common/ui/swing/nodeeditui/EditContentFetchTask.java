/*
 * Reads the visual editor's content and converts it to plain text with CharTypes.toPlainText. It
 * then queues EditContentApplyTask through invokeLater so the Swing field changes on the event
 * thread.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.util.CharTypes;

/**
 * リッチテキストエディタから内容を取得するタスク。
 */
final class EditContentFetchTask implements Runnable {
    final NodeEditDialog editor;

    EditContentFetchTask(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void run() {
        String buff;
        buff = editor.visualEditor.getEditContent();
        String hbuff = CharTypes.toPlainText(buff, false);
        SwingUtilities.invokeLater(new EditContentApplyTask(this, hbuff));
    }
}
