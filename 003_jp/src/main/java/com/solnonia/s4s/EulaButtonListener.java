/*
 * Button listener for LicenseInfoDialog: a click shows the EULA dialog through the static
 * S4SApp.showEulaDialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EulaButtonListener implements ActionListener {
  private LicenseInfoDialog dialog;
  
  EulaButtonListener(LicenseInfoDialog dialog) {
    this.dialog = dialog;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    S4SApp.showEulaDialog();
  }
}
