/*
 * Forwards each action event to the application's export method with the format string "xlsx"; the
 * event itself is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportXlsxListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.export("xlsx");
    }
    
    private S4SApp app;
    
    ExportXlsxListener(S4SApp app) {
        this.app = app;
    }
}
