/*
 * Forwards each action event to the application's export method with the format string "pptx"; the
 * event itself is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportPptxListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.app.export("pptx");
    }
    
    private S4SApp app;
    
    ExportPptxListener(S4SApp app) {
        this.app = app;
    }
}
