/*
 * When the user asks to close the window, calls the application's exitApplication instead of
 * letting the window simply close.
 */
package com.solnonia.s4s;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
    
    @Override
    public final void windowClosing(WindowEvent evt) {
        this.app.exitApplication();
    }
    
    private S4SApp app;
    
    WindowCloseListener(S4SApp app) {
        this.app = app;
    }
}
