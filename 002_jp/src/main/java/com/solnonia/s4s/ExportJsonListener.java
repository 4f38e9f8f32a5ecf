/*
 * Forwards each action event to the application's export method with the format string "json"; the
 * event itself is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportJsonListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.export("json");
    }
    
    private S4SApp app;
    
    ExportJsonListener(S4SApp app) {
        this.app = app;
    }
}
