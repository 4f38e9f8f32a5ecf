/*
 * Task that refreshes the main window by calling its update method, reaching the window through
 * the key adapter that created it.
 */
package com.solnonia.s4s;

final class ShortcutRunnable implements Runnable
{
    private ShortcutKeyAdapter adapter;
    
    ShortcutRunnable(ShortcutKeyAdapter adapter)
    {
        this.adapter = adapter;
    }
    
/*==========================================================================================
 * RUN
 */

    @Override
    public final void run()
    {
        this.adapter.window.update();
    }
}
