/*
 * Handles the Word button in the export dialog: it hides the dialog, then asks the exporter it was
 * built with for the "docx" format.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.io.export.Exporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportWordListener implements ActionListener
{
    private Exporter exporter;
    private ExportDialog dialog;
    
    ExportWordListener(ExportDialog dialog, Exporter exporter)
    {
        this.dialog = dialog;
        this.exporter = exporter;
    }
    
    /*===========================================================*/
    
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // The chooser is hidden before the export call, so it is off screen while the export runs.
        this.dialog.dialog.setVisible(false);
        this.exporter.export("docx");
    }
}
