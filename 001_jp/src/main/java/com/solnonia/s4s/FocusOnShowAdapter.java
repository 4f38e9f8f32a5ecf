/*
 * Whenever the owning about dialog is shown, this asks its selfRef component for focus within the
 * window, so that component receives keyboard input.
 */
package com.solnonia.s4s;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FocusOnShowAdapter extends ComponentAdapter {
    private AboutDialog owner;

    FocusOnShowAdapter(AboutDialog owner) {
        this.owner = owner;
    }

    public final void componentShown(ComponentEvent e) {
        this.owner.selfRef.requestFocusInWindow();
    } 

}
