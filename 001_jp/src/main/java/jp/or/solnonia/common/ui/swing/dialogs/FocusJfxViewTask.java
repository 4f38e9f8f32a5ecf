/*
 * Runnable that gives keyboard focus to the detail dialog's JavaFX view and logs it, doing nothing
 * when the view is null or refuses focus requests.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import jp.or.solnonia.common.core.Logger;

/**
 * JavaFXウインドウへのフォーカス。
 *
 */
final class FocusJfxViewTask implements Runnable {
    private DetailDialog dialog;
    
    
    FocusJfxViewTask(DetailDialog d) {
        dialog = d;
    }

    @Override
    public final void run() {
        if (dialog.jfxView != null) {
            if (dialog.jfxView.isRequestFocusEnabled()) {
                dialog.jfxView.requestFocusInWindow();
                Logger.log("Focus: JFXView", 1);
                Logger.log("JFXHTMLPane focusable:" + dialog.jfxView.isRequestFocusEnabled(), 1);
            }
        }
    }
    
}
