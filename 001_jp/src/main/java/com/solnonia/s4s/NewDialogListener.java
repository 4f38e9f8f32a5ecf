/*
 * While a map frame is active, opens an ExportDialog owned by S4SApp.instance that is modal and
 * kept on top.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewDialogListener implements ActionListener {
  private S4SApp app;
  NewDialogListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      ExportDialog dialog = new ExportDialog(S4SApp.instance);
      dialog.setAlwaysOnTop(true);
      dialog.setModal(true);
      // The dialog is modal, so this call blocks until the dialog is closed.
      dialog.setVisible(true);
    }
  }
}
