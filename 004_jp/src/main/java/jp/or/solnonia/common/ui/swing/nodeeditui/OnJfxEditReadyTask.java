/*
 * Wraps detailView.onJFXHTMLEditReady in a Runnable so the call can be queued.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

/**
 * JFXのHTML編集の準備完了を詳細ビューに通知するタスク。
 */
final class OnJfxEditReadyTask implements Runnable {
    private TWMNodeDetailView detailView;

    OnJfxEditReadyTask(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void run() {
        detailView.onJFXHTMLEditReady();
    }
}
