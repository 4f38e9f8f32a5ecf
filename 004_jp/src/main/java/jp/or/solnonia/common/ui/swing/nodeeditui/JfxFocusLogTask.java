/*
 * Moves keyboard focus to the detail view's JavaFX web view component, then logs both the focus
 * change and whether the component accepts focus requests.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * JavaFXへのフォーカスリクエストを行うタスク。
 */
final class JfxFocusLogTask implements Runnable {
    private TWMNodeDetailView detailView;

    JfxFocusLogTask(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void run() {
        // A null jfxWebView, or one with request focus disabled, skips both the focus request and
        // the logging.
        if (detailView.jfxWebView != null && detailView.jfxWebView.isRequestFocusEnabled()) {
            detailView.jfxWebView.requestFocusInWindow();
            AppEnvironment.logDebug("Focus: JFXView", 1);
            AppEnvironment.logDebug("JFXHTMLPane focusable:" + detailView.jfxWebView.isRequestFocusEnabled(), 1);
        }
    }
}
