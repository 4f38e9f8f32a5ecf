/*
 * Makes the view's selected node current, scrolls it into view and repaints. Unlike ToDestAction,
 * it follows no link and uses the selected node itself.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;

/**
 * 矢印リンク元にジャンプ
 */
final class ToSrcAction extends AbstractAction {
  private static final long serialVersionUID = 91736846746513781L;

  /** 親クラス */
  private ArrowLinkPopup owner;

  /** View */
  private TreeView view;

  /**
   * コンストラクタ
   *
   * @param owner ArrowLinkPopup
   * @param name String
   * @param view View
   */
  ToSrcAction(final ArrowLinkPopup owner, final String name, final TreeView view) {
    super(name);
    this.owner = owner;
    this.view = view;
  }
  @Override public final void actionPerformed(final ActionEvent ev) {
    // 参照コピー
    TreeView view = this.view;

    TreeNode node = view.getSelectedNode();

    if (node == null) {
      return;
    }

    // カレントをnodeに設定して移動
    view.setCurrentNode(node);
    view.scrollToNode(node);
    view.repaint();
  }
}
