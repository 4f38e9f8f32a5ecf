/*
 * Watches the license key text and tells the activation dialog it has changed on any edit, passing
 * true to its markChanged method each time.
 */
package com.solnonia.s4s;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LicenseKeyDocumentListener implements DocumentListener
{
    private TWMLicenseActivationDialog dialog;
    
    LicenseKeyDocumentListener(TWMLicenseActivationDialog dialog)
    {
        this.dialog = dialog;
    }
    
/*======================================================================================
 * CHANGED
 */

    @Override
    public final void removeUpdate(DocumentEvent evt)
    {
        // Deleting characters counts as a change, just like typing them.
        this.dialog.markChanged(true);
    }

    /**
     * Each insert, whether a typed or a pasted character, marks the dialog changed again; repeated
     * calls pass the same true.
     */
    @Override
    public final void insertUpdate(DocumentEvent evt)
    {
        this.dialog.markChanged(true);
    }
    
    /**
     * Attribute changes are reported separately from text edits, yet they are treated the same and
     * also mark the dialog changed.
     */
    @Override
    public final void changedUpdate(DocumentEvent evt)
    {
        this.dialog.markChanged(true);
    }
}
