/*
 * Keeps track of the main window's location and size as the user moves or resizes it. Both
 * handlers skip the fully maximized state, so maximized bounds are never recorded. The location is
 * stored through the shared app instance, and the size becomes the frame's preferred size.
 */
package com.solnonia.s4s;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

import jp.or.solnonia.common.core.AppEnv;

/**
 * ジオメトリリスナ
 */
final class FrameGeometryListener extends ComponentAdapter {
    private S4SApp app;
    FrameGeometryListener(S4SApp app){
        this.app = app;
    }
    @Override
    public final void componentMoved(ComponentEvent event) {
        if (app.mainFrame.getExtendedState() == JFrame.MAXIMIZED_BOTH) return;
        final Point p = app.mainFrame.getLocation();
        AppEnv.logAtLevel("Save mainframe location to preferredLoc: (" + p.x + "," + p.y + ")", 3);
        // The location is stored through the static instance rather than the app field this
        // listener holds.
        S4SApp.instance.setSavedLocation(p);
    }
    @Override
    public final void componentResized(ComponentEvent event) {
        if (app.mainFrame.getExtendedState() == JFrame.MAXIMIZED_BOTH) return;
        final Dimension d = app.mainFrame.getSize();
        AppEnv.logAtLevel("Save mainframe size to preferredSize: (" + d.width + "," + d.height + ")", 3);
        app.mainFrame.setPreferredSize(d);
    }
}
