/*
 * Navigates the active frame's view to an empty target string and passes it the view's history
 * nodes; with no active frame nothing happens.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class RenameListener implements ActionListener {
  private S4SApp app;
  RenameListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      TreeViewPanel view = this.app.activeFrame.getView();
      view.navigate("", view.getHistoryNodes());
    }
  }
}
