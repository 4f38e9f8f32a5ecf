/*
 * Forwards each action event to the application's exportFile method with the format string "svg";
 * the event itself is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportSvgListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.exportFile("svg");
    }
    
    private S4SApp app;
    
    ExportSvgListener(S4SApp app) {
        this.app = app;
    }
}
