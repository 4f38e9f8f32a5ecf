/*
 * Task that refreshes the controller's window by calling its update method; the window is read
 * from the controller on each run.
 */
package com.solnonia.s4s;

final class ControllerRunnable implements Runnable
{
    private AppWindowController owner;
    
    ControllerRunnable(AppWindowController owner)
    {
        this.owner = owner;
    }
    
/*========================================================================================
 * RUN
 */

    @Override
    public final void run()
    {
        this.owner.window.update();
    }
}
