/*
 * Records the main frame's bounds whenever it is moved or resized, so they can be restored later.
 * Both handlers return early while the frame is maximized in both directions, so the maximized
 * bounds never replace the last normal ones. The location is handed to app.setSavedLocation, while
 * the size is kept on the frame itself.
 */
package com.solnonia.s4s;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class MainFrameBoundsListener extends ComponentAdapter {
    
    @Override
    public final void componentMoved(ComponentEvent ev) {
        if (this.app.mainFrame.getExtendedState() == Frame.MAXIMIZED_BOTH) {
            return;
        }
        final Point loc = this.app.mainFrame.getLocation();
        AppEnvironment.logDebug("Save mainframe location to preferredLoc: (" + loc.x + "," + loc.y + ")", 3);
        // プリファレンスに保存
        this.app.setSavedLocation(loc);
    }
    
    @Override
    public final void componentResized(ComponentEvent ev) {
        if (this.app.mainFrame.getExtendedState() == Frame.MAXIMIZED_BOTH) {
            return;
        }
        final Dimension size = this.app.mainFrame.getSize();
        AppEnvironment.logDebug("Save mainframe size to preferredSize: (" + size.width + "," + size.height + ")", 3);
        // The size is stored as the frame's own preferred size instead of being passed to the
        // application as the location is.
        this.app.mainFrame.setPreferredSize(size);
    }
    
    private S4SApp app;
    
    MainFrameBoundsListener(S4SApp app) {
        this.app = app;
    }
}
