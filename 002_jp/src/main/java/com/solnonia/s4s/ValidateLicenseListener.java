/*
 * Handles the license validate button: it checks the entered key, stores the result in the
 * dialog's valid field, and hides the dialog only on success.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValidateLicenseListener implements ActionListener
{
    private TWMLicenseActivationDialog dialog;
    
    ValidateLicenseListener(TWMLicenseActivationDialog dialog)
    {
        this.dialog = dialog;
    }
    
/*========================================================================================
 * ACTION PERFORMED
 */

    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // The result is stored before the visibility check, so code reading valid after the dialog
        // closes sees the outcome of this check.
        this.dialog.valid = this.dialog.verifyKey();
        if(this.dialog.valid) this.dialog.setVisible(false);
    }
}
