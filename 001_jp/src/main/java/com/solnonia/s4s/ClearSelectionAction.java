package com.solnonia.s4s;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 * Action form of ClearSelectionListener; title becomes the action's name.
 */
final class ClearSelectionAction extends AbstractAction {
  private static final long serialVersionUID = 1L;
  private S4SApp app;
  ClearSelectionAction(S4SApp app, String title) {
    super(title);
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    // The cast selects the accept(TreeViewFrame) overload for the null argument.
    app.accept((TreeViewFrame) null);
  }
}
