/*
 * PrintPreviewDialog's constructor queues this on the Swing event thread; it refreshes the
 * preview, updates the view rectangle and repaints, in that order.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

final class DialogInitializer implements Runnable {
    private PrintPreviewDialog dialog = null;

    DialogInitializer(PrintPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.refreshPreview();
        dialog.updateViewRect();
        dialog.repaint();
    }
}
