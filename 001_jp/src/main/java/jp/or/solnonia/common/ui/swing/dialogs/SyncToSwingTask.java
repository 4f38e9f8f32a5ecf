/*
 * Reads the visual editor's HTML, converts it to plain text with TextUtils.toPlainText, and queues
 * a SetSwingTextTask on the Swing event thread to write that text into the standard editor.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.util.TextUtils;

/**
 * 同期。
 * JavaFX側の内容を変換し、Swing側へ渡す。
 *
 */
final class SyncToSwingTask implements Runnable {
    final NodeEditDialog editor;
    
    SyncToSwingTask(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void run() {
        final String html = editor.visualEditor.getEditContent();
        final String plain = TextUtils.toPlainText(html, false);
        SwingUtilities.invokeLater(new SetSwingTextTask(this, plain));
        
    }
    
}
