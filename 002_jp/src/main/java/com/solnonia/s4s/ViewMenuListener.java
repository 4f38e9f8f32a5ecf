/*
 * Each time the View menu is opened, writes a debug log line at level 1 and asks the application
 * to attach the "View" action group to secondaryViewMenu, rebuilding its entries on every opening.
 */
package com.solnonia.s4s;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class ViewMenuListener implements MenuListener {
    
    @Override
    public final void menuSelected(MenuEvent evt) {
        AppEnvironment.logDebug("view menu", 1);
        this.app.attachActionMenu(app.secondaryViewMenu, "View");
    }
    
    @Override
    public final void menuDeselected(MenuEvent evt) {
    }
    
    @Override
    public final void menuCanceled(MenuEvent evt) {
    }
    
    private S4SApp app;
    
    ViewMenuListener(S4SApp app) {
        this.app = app;
    }
}
