/*
 * Gives the preferences dialog the current active frame, which may be null, and then shows the
 * dialog; this is skipped while no preferences dialog exists.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelToggleListener implements ActionListener {
  private S4SApp app;
  PanelToggleListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    if (app.preferencesDialog != null) {
      app.preferencesDialog.setActiveFrame(app.activeFrame);
      app.preferencesDialog.setVisible(true);
    }
  }
}
