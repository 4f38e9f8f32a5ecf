/*
 * Hides the confirmation window held in the license dialog's confirmDialog field when its button
 * is pressed, leaving the license dialog itself as it is.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener implements ActionListener
{
    private TWMLicenseActivationDialog dialog;
    
    HideDialogListener(TWMLicenseActivationDialog dialog)
    {
        this.dialog = dialog;
    }

    /*================================================================================
     * ACTION PERFORMED
     */

    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // Reaches the confirmation window through the license dialog, so that field must be set
        // before this listener can fire.
        this.dialog.confirmDialog.setVisible(false);
    }
}
