package com.solnonia.s4s;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 * File menu Save: saves the active map through accept(null); title becomes the action's name.
 */
final class SaveAction extends AbstractAction {
  private static final long serialVersionUID = 1L;
  private S4SApp app;
  SaveAction(S4SApp app, String title) {
    super(title);
    this.app = app;
  }
  public final void actionPerformed(ActionEvent e) {
    // The cast selects the accept(TreeViewFrame) overload for the null argument.
    app.accept((TreeViewFrame) null);
  }
}
