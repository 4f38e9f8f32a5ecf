/*
 * Runnable, queued onto the Swing event thread by CaptureContentTask, that writes the captured
 * HTML into the dialog's standard editor.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

/**
 * AWTスレッド移譲。
 * Note: AWTスレッドへ移譲する。
 *
 */
final class ApplyContentTask implements Runnable {
    private String content;
    private CaptureContentTask owner;
    
    ApplyContentTask(CaptureContentTask r, String h) {
        owner = r;
        content = h;
    }

    @Override
    public final void run() {
        // The undo history is cleared right after setText, so the swap itself can't be undone back
        // to the old text.
        owner.editor.standardEditor.setText(content);
        // Undo始末
        owner.editor.standardUndoManager.discardAllEdits();
    }
}
