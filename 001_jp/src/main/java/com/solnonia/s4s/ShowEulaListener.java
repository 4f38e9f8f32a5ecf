/*
 * On click, opens the license agreement through the static S4SApp.showEulaDialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowEulaListener implements ActionListener {
  private LicenseInfoDialog d;
  ShowEulaListener(LicenseInfoDialog _d) {
    d = _d;
  }
  public final void actionPerformed(ActionEvent arg0) {
    S4SApp.showEulaDialog();
  }

}
