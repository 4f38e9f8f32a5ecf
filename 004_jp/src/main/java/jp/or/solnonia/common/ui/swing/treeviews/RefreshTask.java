/*
 * Queued by the first updateLayout after activation, it recentres the component with a null
 * element and repaints it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class RefreshTask implements Runnable {
  private TWMTreeViewComponent component;

  RefreshTask(final TWMTreeViewComponent c) {
    this.component = c;
  }

  @Override
  public void run() {
    this.component.centerOnElement((TWMUIViewTreeElemIntf) null, true);
    this.component.repaint();
  }
}
