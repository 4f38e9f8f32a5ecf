/*
 * Asks the edit controller of the active frame's view to show help; activeFrame is checked first
 * so that nothing happens while no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class ShowHelpListener implements ActionListener {
  private S4SApp app;
  ShowHelpListener(S4SApp app) {
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      TreeViewPanel view = this.app.activeFrame.getView();
      view.getEditController().showHelp();
    }
  }
}
