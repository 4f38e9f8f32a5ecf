/*
 * Forwards each action event to the application's exportFile method with the format string "txt";
 * the event itself is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportTxtListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.exportFile("txt");
    }
    
    private S4SApp app;
    
    ExportTxtListener(S4SApp app) {
        this.app = app;
    }
}
