/*
 * Makes the destination of the selected node's arrow link the current node, then scrolls to it.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * 矢印リンク先にジャンプ
 */
final class ToDestAction extends AbstractAction {
  private static final long serialVersionUID = 91736146746513781L;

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
  ToDestAction(final ArrowLinkPopup owner, final String name,
      final TreeView view) {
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

    // The destination comes back as NodeLinkApi, and its tree node is cast to TreeNode. The
    // selected node must have a link, since getLink() is used here without a check.
    NodeLinkApi refApi = node.getLink().getDestNode();
    TreeNode toNode = (TreeNode) refApi.getTreeNode();

    // カレントをtoNodeに設定して移動
    view.setCurrentNode(toNode);
    // The current node is set first, then the view scrolls to it and repaints, so the new current
    // node is drawn in view.
    view.scrollToNode(toNode);
    view.repaint();
  }
}
