/*
 * Removes the arrow link attached to the view's selected node, after recording an undo step. It
 * does nothing when no node is selected.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * 矢印リンクを削除
 */
final class RemoveArrowLinkAction extends AbstractAction {
  private static final long serialVersionUID = 91736146746213781L;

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
  RemoveArrowLinkAction(final ArrowLinkPopup owner, final String name,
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

    // nodeにぶら下がるのは常にSrcLink先なので、srcLinkを探して削除
    NodeLinkApi srcApi = (NodeLinkApi) node.getData();
    // Undo is recorded before removal, so the captured state still contains the link.
    view.getUndoManager().record("editNode", node, null, false, "delete arrow-link.", true);
    // The link's destination identifies which link the source data drops. This relies on the
    // selected node having a link, which ArrowLinkMenuStateListener requires before enabling this
    // action in single selection.
    srcApi.removeLinkTo(node.getLink().getDestNode());
  }
}
