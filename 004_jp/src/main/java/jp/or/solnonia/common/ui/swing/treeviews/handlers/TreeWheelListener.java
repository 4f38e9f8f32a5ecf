/*
 * Maps wheel rotation to zoom while navigation is enabled. Negative rotation, away from the user,
 * zooms in; positive zooms out; zero rotation changes nothing.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class TreeWheelListener implements MouseWheelListener {

  private TWMTreeViewComponent treeView;

  TreeWheelListener(TWMTreeViewComponent tree) {
    this.treeView = tree;
  }

  @Override
  public final void mouseWheelMoved(MouseWheelEvent e) {

    if (treeView.isNavigationEnabled()) {
      int v = e.getWheelRotation();
      if (v < 0) {
        treeView.zoomIn();
      } else if (v > 0) {
        treeView.zoomOut();
      }
    }
  }
}
