/*
 * Runnable wrapper whose only action is to call the dialog's refreshOptions.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

/**
 * ダイアログ用タスク。
 *
 */
final class RefreshTask implements Runnable {
    private NodeEditDialog editor;
    
    
    RefreshTask(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void run() {
        editor.refreshOptions();
    }
}
