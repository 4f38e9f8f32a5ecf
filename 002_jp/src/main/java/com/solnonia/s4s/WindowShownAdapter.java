/*
 * Moves keyboard focus to the main window's main field whenever the window is shown, so typing can
 * begin there at once.
 */
package com.solnonia.s4s;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class WindowShownAdapter extends ComponentAdapter
{
    private MainWindow window;
    
    WindowShownAdapter(MainWindow window)
    {
        super();
        
        this.window = window;
    }
    
/*==========================================================================================
 * SHOWN
 */

    @Override
    public final void componentShown(ComponentEvent evt)
    {
        // Requests focus within this window only, and that request can be refused without an
        // error.
        this.window.mainField.requestFocusInWindow();
    }
}
