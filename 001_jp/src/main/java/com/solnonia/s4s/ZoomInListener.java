package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomInListener implements ActionListener {
  private S4SApp app;
  ZoomInListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    // Zooms the active map in; the event itself is not used.
    if (app.activeFrame != null && app.activeFrame.getTreeView() != null) app.activeFrame.getTreeView().zoomIn();
  }
}
