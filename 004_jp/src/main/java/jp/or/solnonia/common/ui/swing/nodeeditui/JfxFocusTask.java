/*
 * Requests focus for the detail view's JavaFX web view component and logs the new target. It does
 * nothing when that component is null or refuses focus requests.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * JavaFXへのフォーカスリクエストを行うタスク。
 */
final class JfxFocusTask implements Runnable {
    private TWMNodeDetailView detailView;

    JfxFocusTask(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void run() {
        if (detailView.jfxWebView != null && detailView.jfxWebView.isRequestFocusEnabled()) {
            detailView.jfxWebView.requestFocusInWindow();
            AppEnvironment.logDebug("Focus: JFXView", 1);
        }
    }
}
