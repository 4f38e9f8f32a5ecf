/*
 * Runnable that, when run, passes the boolean fixed at construction to the dialog's
 * setHtmlCheckbox.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

/**
 * フラグ設定。
 *
 */
final class ApplyFlagTask implements Runnable {
    private boolean enabled;
    private NodeEditDialog editor;
    
    
    ApplyFlagTask(NodeEditDialog r, boolean f) {
        editor = r;
        enabled = f;
    }

    @Override
    public final void run() {
        editor.setHtmlCheckbox(enabled);
    }
}
