/*
 * Hides the detail dialog's window when it loses focus, unless the dialog is pinned or a hide is
 * suppressed; gaining focus only logs.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import jp.or.solnonia.common.core.Logger;

/**
 * 詳細ウインドウフォーカス。
 * フォーカスの開放時に詳細ウインドウを閉じるように対処
 *
 */
final class DetailDialogFocusListener implements WindowFocusListener {
    private DetailDialog dialog;
    
    
    DetailDialogFocusListener(DetailDialog d) {
        dialog = d;
    }

    @Override
    public final void windowGainedFocus(WindowEvent e) {
        Logger.log(" DetailDlg focus gained.", 3);
    }

    @Override
    public final void windowLostFocus(WindowEvent e) {
        Logger.log(" DetailDlg focus Lost.", 3);
        // 固定表示中または抑制中でなければ隠す
        if (!dialog.pinned) {
            if (!dialog.suppressHide) {
                dialog.window.setVisible(false);
            }
        }
        
        // 補正をキャンセル
        dialog.suppressHide = false;
    }

}
