/*
 * Hides the license dialog on click without disposing it, so the same instance and its fields can
 * be shown again.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
  private LicenseInfoDialog d;
  CloseDialogListener(LicenseInfoDialog _d) {
    this.d = _d;
  }
  public final void actionPerformed(ActionEvent event) {
    d.thisDialog.setVisible(false);
  }
}
