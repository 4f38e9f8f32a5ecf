package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintListener2 implements ActionListener {
  private S4SApp app;
  PrintListener2(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    // Forwards the action to app.showPrintPreview; the event itself is not used.
    app.showPrintPreview();
  }
}
