/*
 * Each time a menu with this listener opens, the event is logged at level 1 and the app's view
 * menu is filled with the View action group.
 */
package com.solnonia.s4s;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import jp.or.solnonia.common.core.AppEnv;

/**
 * ビューメニューリスナ
 */
final class ViewMenuListener implements MenuListener {
    private S4SApp app;
    ViewMenuListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void menuSelected(MenuEvent event) {
        // Fills the view menu with the View group.
        AppEnv.logAtLevel("view menu", 1);
        // The target is the app's view menu rather than the event source.
        app.addActionToMenu(app.viewMenu, "View");
    }
    @Override
    public final void menuDeselected(MenuEvent event) {}
    @Override
    public final void menuCanceled(MenuEvent event) {}
}
