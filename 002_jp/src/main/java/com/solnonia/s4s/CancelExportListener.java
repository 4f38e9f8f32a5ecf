/*
 * Hides the export format dialog when its cancel button is pressed; unlike the format listeners,
 * it never calls an exporter.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelExportListener implements ActionListener
{
    private ExportDialog dialog;
    
    CancelExportListener(ExportDialog dialog)
    {
        this.dialog = dialog;
    }
    
    /*===========================================================*/
    
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // Only hides the dialog, so it can be shown again later with its buttons as they were.
        this.dialog.dialog.setVisible(false);
    }
}
