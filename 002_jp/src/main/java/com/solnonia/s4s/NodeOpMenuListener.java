/*
 * Each time the nodes menu is opened, asks the application to attach the "NodeOp" action group to
 * nodesMenu, so its entries are rebuilt on every opening.
 */
package com.solnonia.s4s;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class NodeOpMenuListener implements MenuListener {
    
    @Override
    public final void menuSelected(MenuEvent evt) {
        this.app.attachActionMenu(app.nodesMenu, "NodeOp");
    }
    
    @Override
    public final void menuDeselected(MenuEvent evt) {
    }
    
    @Override
    public final void menuCanceled(MenuEvent evt) {
    }
    
    private S4SApp app;
    
    NodeOpMenuListener(S4SApp app) {
        this.app = app;
    }
}
