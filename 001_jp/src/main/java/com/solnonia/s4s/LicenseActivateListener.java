/*
 * Runs the dialog's activate method and stores its result in activated. The dialog is hidden only
 * on success, so a failed attempt leaves it open for another try.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseActivateListener implements ActionListener {
    private TWMLicenseActivationDialog dialog;

    LicenseActivateListener(TWMLicenseActivationDialog owner) {
        this.dialog = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        this.dialog.activated = this.dialog.activate();
        if (this.dialog.activated) {
            this.dialog.setVisible(false);
        }
    } 

}
