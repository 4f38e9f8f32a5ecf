/*
 * Window-close handler that takes the same handleEscape path as the Escape key, so closing the
 * window and pressing Escape behave alike.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ウインドウクローズリスナ。
 * Swingウインドウをクローズ
 *
 */
final class CloseWindowListener extends WindowAdapter {
    private NodeEditDialog editor;

    CloseWindowListener(NodeEditDialog r) {
        editor = r;
    }

    public final void windowClosing(WindowEvent e) {
        // 先ずは処理を同じとする
        editor.handleEscape();
    }
}
