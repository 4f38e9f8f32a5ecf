/*
 * Enables or disables a menu each time it is selected, depending on whether the S4SApp currently
 * has an active frame; deselecting or cancelling the menu changes nothing.
 */
package com.solnonia.s4s;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * メニュー選択時のイベントリスナー
 */
final class MenuEnableListener implements MenuListener {
    private JMenu menu;
    private S4SApp app;

    /**
     * コンストラクタ
     * @param app APPオブジェクト
     * @param menu マップの有無で有効・無効を切り替えるメニュー
     */
    MenuEnableListener(S4SApp app, JMenu menu) {
        this.app = app;
        this.menu = menu;
    }

    @Override
    public final void menuSelected(MenuEvent e) {
        boolean enable = true;
        // The check runs on every selection, so the menu follows frames opened or closed since the
        // last time it was shown.
        if (this.app.activeFrame == null) {
            enable = false;
        }
        this.menu.setEnabled(enable);
    }

    @Override
    public final void menuDeselected(MenuEvent e) {
    }

    @Override
    public final void menuCanceled(MenuEvent e) {
    }
}
