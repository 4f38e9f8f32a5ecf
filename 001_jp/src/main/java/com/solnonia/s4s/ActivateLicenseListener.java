/*
 * Forwards a button click to the license dialog's showActivationDialog, which runs activation
 * modally and then refreshes the shown details.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActivateLicenseListener implements ActionListener {
  private LicenseInfoDialog d;
  ActivateLicenseListener(LicenseInfoDialog _d) {
    this.d = _d;
  }
  public final void actionPerformed(ActionEvent arg0) {
    d.showActivationDialog();
  }

}
