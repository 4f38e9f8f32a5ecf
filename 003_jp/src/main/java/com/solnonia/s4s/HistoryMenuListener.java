/*
 * Each time the edit menu opens, the NodeEdit, MapEdit and History action groups are added to the
 * app's edit menu, in that order.
 */
package com.solnonia.s4s;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * メニューイベントリスナ 編集
 */
final class HistoryMenuListener implements MenuListener {
    private S4SApp app;
    HistoryMenuListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void menuSelected(MenuEvent event) {
        // The target is always the app's edit menu, not the event source.
        app.addActionToMenu(app.editMenu, "NodeEdit");
        app.addActionToMenu(app.editMenu, "MapEdit");
        app.addActionToMenu(app.editMenu, "History");
    }
    @Override
    public final void menuDeselected(MenuEvent event) {}
    @Override
    public final void menuCanceled(MenuEvent event) {}
}
