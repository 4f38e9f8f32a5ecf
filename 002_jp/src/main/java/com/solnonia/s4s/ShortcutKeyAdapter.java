/*
 * Key listener for the main window that hands every key press, together with a task that refreshes
 * the window, to UiUtils.onEscape.
 */
package com.solnonia.s4s;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class ShortcutKeyAdapter extends KeyAdapter
{
    final MainWindow window;
    
    ShortcutKeyAdapter(MainWindow window)
    {
        super();
        
        this.window = window;
    }
    
/*==========================================================================================
 * KEY
 */

    @Override
    public final void keyPressed(KeyEvent evt)
    {
        // A new runnable is built on each key press; it reaches the window through this adapter's
        // window field.
        UiUtils.onEscape(evt, new ShortcutRunnable(this));
    }
}
