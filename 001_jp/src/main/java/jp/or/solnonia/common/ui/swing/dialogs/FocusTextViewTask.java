/*
 * Runnable that requests in-window focus for the detail dialog's text view and logs it, with no
 * null check on the view.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import jp.or.solnonia.common.core.Logger;

/**
 * テキスト表示ビューフォーカス。
 *
 */
final class FocusTextViewTask implements Runnable {
    private DetailDialog dialog;
    
    
    FocusTextViewTask(DetailDialog d) {
        dialog = d;
    }

    @Override
    public final void run() {
        dialog.textView.requestFocusInWindow();
        Logger.log("Focus: TextView", 1);
    }
    
}
