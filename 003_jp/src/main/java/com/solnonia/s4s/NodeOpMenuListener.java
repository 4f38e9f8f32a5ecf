/*
 * Whenever the menu that fired the event opens, it is filled with the NodeOp action group.
 */
package com.solnonia.s4s;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * メニューイベントリスナ ノード
 */
final class NodeOpMenuListener implements MenuListener {
    private S4SApp app;
    NodeOpMenuListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void menuSelected(MenuEvent event) {
        // The source is cast to JMenu, so this listener must only be attached to JMenu instances.
        app.addActionToMenu((JMenu) event.getSource(), "NodeOp");
    }
    @Override
    public final void menuDeselected(MenuEvent event) {}
    @Override
    public final void menuCanceled(MenuEvent event) {}
}
