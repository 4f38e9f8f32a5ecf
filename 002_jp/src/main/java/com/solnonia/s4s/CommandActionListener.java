/*
 * Forwards each action event it receives, such as a menu or button click, to the application's
 * executeCommand method, ignoring the event's details.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandActionListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.executeCommand();
    }
    
    private S4SApp app;
    
    CommandActionListener(S4SApp app) {
        this.app = app;
    }
}
