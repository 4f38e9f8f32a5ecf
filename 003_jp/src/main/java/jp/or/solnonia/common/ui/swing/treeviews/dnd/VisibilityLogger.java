/*
 * Logs at level 1 each time the tree view is hidden or shown; TreeViewInputHandler.install
 * registers it, and the stored owner is not read.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.core.AppEnv;

final class VisibilityLogger extends ComponentAdapter {
  private TreeViewInputHandler owner;

  VisibilityLogger(TreeViewInputHandler owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void componentHidden(ComponentEvent e) {
    AppEnv.logAtLevel("componentHidden", 1);
  }

  @Override
  public final void componentShown(ComponentEvent e) {
    AppEnv.logAtLevel("componentShown", 1);
  }
}
