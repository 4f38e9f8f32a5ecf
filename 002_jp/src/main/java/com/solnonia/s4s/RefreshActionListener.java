/*
 * Forwards each action event to the application's refresh method; the event itself is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.refresh();
    }
    
    private S4SApp app;
    
    RefreshActionListener(S4SApp app) {
        this.app = app;
    }
}
