/*
 * Forwards each action event to the app's command handler and ignores the event's contents, so
 * every source triggers the same handling.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * アプリ Cmdリスナ
 */
final class AppCommandListener implements ActionListener {
    private S4SApp app;
    AppCommandListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void actionPerformed(ActionEvent event){
        app.handleAppCommand();
    }
}
