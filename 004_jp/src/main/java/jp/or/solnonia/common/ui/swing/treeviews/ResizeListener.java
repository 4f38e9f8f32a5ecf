/*
 * Keeps the internal frame's restore geometry and layout in step with move and resize events,
 * using the resizing flag shared with TreeViewFrame.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class ResizeListener extends ComponentAdapter {
  private TreeViewFrame frame;

  ResizeListener(final TreeViewFrame tvf) {
    super();
    this.frame = tvf;
  }

  @Override
  public void componentMoved(final ComponentEvent e) {
    //最大化状態では何もしない。
    if (this.frame.currentFrame.isMaximum()) {
      // Moves while maximized are not stored, so preferredLocation keeps the last non-maximized
      // position.
      return;
    }
    final Point p = this.frame.currentFrame.getLocation();
    AppEnvironment.logDebug(
        "Save internalframe location to preferredLoc: (" + p.x + "," + p.y + ")",
        3);
    this.frame.currentFrame.setPreferredLocation(p);
  }

  @Override
  public void componentResized(final ComponentEvent e) {
    //最大化状態でなく、リサイズ中でもない場合はサイズを保存して終了。
    if (!this.frame.currentFrame.isMaximum() && !this.frame.resizing) {
      final Dimension size = this.frame.currentFrame.getSize();
      this.frame.currentFrame.setPreferredSize(size);
      this.frame.currentFrame.setScrollSize(size);
      this.frame.resizing = false;
      return;
    } else if (this.frame.currentFrame.isMaximum()) {
      this.frame.resizing = true;
    }
    if (this.frame.resizing) {
      this.frame.resizing = false;
    }
    this.frame.currentFrame.updateLayout();
  }
}
