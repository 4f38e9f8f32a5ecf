/*
 * Runnable that the inline key listener hands to SwingDialogUtil.runOnEscape; running it commits
 * and hides the inline editor through clearSelection.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

final class DeferredCommitTask implements Runnable {
    private InlineEditKeyListener listener;

    DeferredCommitTask(InlineEditKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.editor.clearSelection();
    }
}
