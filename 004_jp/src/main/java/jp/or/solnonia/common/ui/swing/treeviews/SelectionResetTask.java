/*
 * Queued after a pending maximize is applied, it recentres the given component with no element; a
 * null component is ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class SelectionResetTask implements Runnable {
  private TWMTreeViewComponent component;

  SelectionResetTask(final TWMTreeViewComponent c) {
    this.component = c;
  }

  @Override
  public void run() {
    if (this.component != null) {
      this.component.centerOnElement((TWMUIViewTreeElemIntf) null, true);
    }
  }
}
