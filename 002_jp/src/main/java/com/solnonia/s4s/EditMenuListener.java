/*
 * Each time the Edit menu is opened, asks the application to attach the "NodeEdit", "MapEdit" and
 * "History" action groups to editMenu, in that order, so the menu is rebuilt from the current
 * state on every opening; deselect and cancel do nothing.
 */
package com.solnonia.s4s;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class EditMenuListener implements MenuListener {
    
    @Override
    public final void menuSelected(MenuEvent evt) {
        this.app.attachActionMenu(app.editMenu, "NodeEdit");
        this.app.attachActionMenu(app.editMenu, "MapEdit");
        this.app.attachActionMenu(app.editMenu, "History");
    }
    
    @Override
    public final void menuDeselected(MenuEvent evt) {
    }
    
    @Override
    public final void menuCanceled(MenuEvent evt) {
    }
    
    private S4SApp app;
    
    EditMenuListener(S4SApp app) {
        this.app = app;
    }
}
