/*
 * Sends a window's closing request to the app's exit routine, and ignores all other window events.
 */
package com.solnonia.s4s;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ウインドウクローズリスナ
 */
final class WindowCloseListener extends WindowAdapter {
    private S4SApp app;
    WindowCloseListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void windowClosing(WindowEvent wEvent){
        app.exitApplication();
    }
}
