/*
 * Calls markConfirmed(true) on the activation dialog for every document event, whether insertion,
 * removal or attribute change. Any edit of a watched text field therefore triggers the same
 * update.
 */
package com.solnonia.s4s;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LicenseFieldChangeListener implements DocumentListener {
    private TWMLicenseActivationDialog dialog;

    LicenseFieldChangeListener(TWMLicenseActivationDialog dialog) {
        this.dialog = dialog;
    }

    public final void removeUpdate(DocumentEvent e) {
        this.dialog.markConfirmed(true);
    }

    public final void insertUpdate(DocumentEvent e) {
        this.dialog.markConfirmed(true);
    }

    public final void changedUpdate(DocumentEvent e) {
        this.dialog.markConfirmed(true);
    } 

}
