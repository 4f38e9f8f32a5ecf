/*
 * Calls app.accept with a null typed as MapFrame each time the action fires; the cast picks that
 * overload, and the event is not read.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;

final class ClearSelectionListener implements ActionListener {
  private S4SApp app;
  ClearSelectionListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    app.accept((MapFrame) null);
  }
}
