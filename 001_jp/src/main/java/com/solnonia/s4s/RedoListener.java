package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RedoListener implements ActionListener {
  private S4SApp app;
  RedoListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    // Forwards the action to app.historyStep; the event itself is not used.
    app.historyStep();
  }
}
