/*
 * When a map frame is active, opens the search dialog of that frame's view with a null initial
 * string; with no active frame the action does nothing.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class CopyListener implements ActionListener {
  private S4SApp app;
  CopyListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      TreeViewPanel view = this.app.activeFrame.getView();
      view.openSearchDialogWith((String) null);
    }
  }
}
