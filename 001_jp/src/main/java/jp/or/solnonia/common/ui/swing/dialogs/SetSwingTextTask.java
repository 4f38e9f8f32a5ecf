/*
 * Runs on the Swing thread after SyncToSwingTask, putting the converted text into the standard
 * editor and marking the body modified; a null text or editor skips both steps.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

/**
 * 取得した値を AWT/Swing へ適用。
 * Note: AWTスレッドへ移譲する。
 *
 */
final class SetSwingTextTask implements Runnable {
    private String content;
    private SyncToSwingTask owner;
    
    SetSwingTextTask(SyncToSwingTask r, String h) {
        owner = r;
        content = h;
    }

    @Override
    public final void run() {
        if (content != null && owner.editor.standardEditor != null) {
            owner.editor.standardEditor.setText(content);
            owner.editor.self.setBodyModified(true);
        }
    }

}
