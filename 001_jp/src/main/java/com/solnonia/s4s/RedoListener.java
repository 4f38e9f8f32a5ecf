package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RedoListener implements ActionListener {
  private S4SApp app;
  RedoListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    // Redoes the last undone step of the active map; the event itself is not used.
    if (app.activeFrame != null && app.activeFrame.getTreeView() != null) app.activeFrame.getTreeView().getUndoManager().redo();
  }
}
