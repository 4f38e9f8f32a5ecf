/*
 * Handles the CSV button in the export dialog: it hides the dialog, then asks the exporter it was
 * built with for the "csv" format.
 */
package com.solnonia.s4s;

import com.solnonia.s4s.io.export.Exporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportCsvListener implements ActionListener
{
    private Exporter exporter;
    private ExportDialog dialog;
    
    ExportCsvListener(ExportDialog dialog, Exporter exporter)
    {
        this.dialog = dialog;
        this.exporter = exporter;
    }
    
    /*===========================================================*/
    
    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        // Hiding comes first, so the chooser is already off screen while the export call runs.
        this.dialog.dialog.setVisible(false);
        this.exporter.export("csv");
    }
}
