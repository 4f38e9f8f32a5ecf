/*
 * Each time the given menu is opened, enables it when app.currentFrame is non-null and disables it
 * otherwise. This checks currentFrame, whereas the File menu and folder listeners check
 * activeFrame.
 */
package com.solnonia.s4s;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class MenuEnableListener implements MenuListener {
    
    @Override
    public final void menuSelected(MenuEvent evt) {
        final boolean enabled = (this.app.currentFrame != null);
        this.menu.setEnabled(enabled);
    }
    
    @Override
    public final void menuDeselected(MenuEvent evt) {
    }
    
    @Override
    public final void menuCanceled(MenuEvent evt) {
    }
    
    private S4SApp app;
    
    private JMenu menu;
    
    MenuEnableListener(S4SApp app, JMenu menu) {
        this.app = app;
        this.menu = menu;
    }
}
