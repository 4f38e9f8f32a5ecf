/*
 * Hides the window held in the activation dialog's dialog field and leaves the activated flag
 * untouched, so closing this way records no activation.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseCloseListener implements ActionListener {
    private TWMLicenseActivationDialog dialog;

    LicenseCloseListener(TWMLicenseActivationDialog owner) {
        this.dialog = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        this.dialog.dialog.setVisible(false);
    } 

}
