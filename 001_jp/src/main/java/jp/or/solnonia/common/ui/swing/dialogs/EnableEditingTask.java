/*
 * Runnable that shows the visual editor first and then turns editing back on through the dialog's
 * self reference.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

/**
 * 編集の復旧。
 *
 */
final class EnableEditingTask implements Runnable {
    private NodeEditDialog editor;
    
    
    EnableEditingTask(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void run() {
        editor.showVisualEditor(true);
        editor.self.setEditingEnabled(true);
    }
}
