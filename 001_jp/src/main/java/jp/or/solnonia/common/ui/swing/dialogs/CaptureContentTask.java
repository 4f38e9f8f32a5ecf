/*
 * Reads the visual editor's HTML on whatever thread runs this task, then hands the string to an
 * ApplyContentTask queued on the Swing event thread.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.SwingUtilities;

/**
 * コンテンツキャプチャ。
 * JavaFXの書き換え内容をキャプチャしSwing/AWTへ移譲する。
 *
 */
final class CaptureContentTask implements Runnable {
    final NodeEditDialog editor;
    
    CaptureContentTask(NodeEditDialog r) {
        editor = r;
    }
    
    public final void run() {
        final String htmlContent = editor.visualEditor.getEditContent();
        SwingUtilities.invokeLater(new ApplyContentTask(this, htmlContent));
    }
}
