/*
 * Deferred first-layout step for a tree view frame, queued on the event thread by
 * TreeViewFrame.initialize. It paints the map once, passes the frame's window callback to the tree
 * view, may switch the layout style, and then gives the tree view focus.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Dimension;
import java.awt.Graphics;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

final class ArrangeTask implements Runnable {
  private TreeViewFrame frame;

  ArrangeTask(final TreeViewFrame tvf) {
    this.frame = tvf;
  }

  @Override
  public void run() {
    // Does nothing once dispose has cleared the frame's tree view.
    if (this.frame.treeView != null) {
      //初期配置
      this.frame.treeView.paintMap(null);
      final TWMTreeViewComponent component = this.frame.treeView;
      final TreeViewController model = component.mapController;
      final TWMUIViewTreeElemIntf root = model.getView("Main");
      final Dimension size = root.getMinimumSize();
      //フレームのコールバックをツリービューへ設定
      final TWMUIWindowIntf cb = this.frame.currentFrame
          .getCallback();
      this.frame.treeView.setWindowCallback(cb);
      //サイズが600を超える場合はスタイルを自動調整
      final StyleManager style = model.getLayout();
      // && binds tighter than ||, so this reads as (wide and compact) or (tall and not compact). A
      // 700x500 minimum size adjusts only a compact style, and 500x700 adjusts only a non-compact
      // one.
      if (size.width > 600 && style.compact || size.height > 600
          && !style.compact) {
        //自動調整を実行
        style.useCustomStyle = true;
        style.invalidateCache();
        style.refresh();
        this.frame.treeView.paintMap((Graphics) null);
        this.frame.treeView.repaint();
        cb.putEntry("pers", style.getStyleKey());
      }
      this.frame.treeView.requestFocus(true);
    }
  }
}
