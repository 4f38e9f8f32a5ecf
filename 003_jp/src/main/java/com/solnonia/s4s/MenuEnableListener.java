/*
 * Enables or disables the given menu, according to whether the app has an active frame, each time
 * that menu is selected. Deselect and cancel do nothing.
 */
package com.solnonia.s4s;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * メニューイネーブルリスナ
 */
final class MenuEnableListener implements MenuListener {
    private JMenu menu;
    private S4SApp app;
    MenuEnableListener(S4SApp app, JMenu menu){
        this.app = app;
        this.menu = menu;
    }
    @Override
    public final void menuSelected(MenuEvent event) {
        final boolean hasFrame = app.activeFrame != null;
        // The state is recomputed at every opening, so it follows the frame that is active now.
        menu.setEnabled(hasFrame);
    }
    @Override
    public final void menuDeselected(MenuEvent event) {}
    @Override
    public final void menuCanceled(MenuEvent event) {}
}
