/*
 * Requests keyboard focus for the scroll pane around the detail view's node text and logs it. No
 * null or focusability check is made first.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * テキストビューへのフォーカスリクエストを行うタスク。
 */
final class TextViewFocusTask implements Runnable {
    private TWMNodeDetailView detailView;

    TextViewFocusTask(TWMNodeDetailView dv) {
        this.detailView = dv;
    }

    @Override
    public final void run() {
        detailView.scrollPaneForNodeText.requestFocusInWindow();
        AppEnvironment.logDebug("Focus: TextView", 1);
    }
}
