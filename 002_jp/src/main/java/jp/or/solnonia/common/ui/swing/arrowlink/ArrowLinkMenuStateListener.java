/*
 * Decides, each time the arrow-link popup is about to open, whether its create, remove and edit
 * actions can be used, based on the tree view's current selection. With multi-selection on and
 * exactly two nodes selected, it checks only the first node taken from the selection set.
 * Otherwise it checks the single selected node and its link. A virtual node, or a missing node or
 * link, disables all three actions, and any other case enables all three. The actions are public
 * fields of the owning ArrowLinkPopup, so createArrowLinkMenu must have built them before the menu
 * opens.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.util.Iterator;
import java.util.Set;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.view.SelectionManager;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeLink;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * 矢印リンク対象選択時のイベント処理。<br>
 * 対象がLinkの場合とリンク生成時の場合とで有効/無効を切り替える。<br>
 */
final class ArrowLinkMenuStateListener implements PopupMenuListener {
  private ArrowLinkPopup owner;
  private TreeView view;

  /**
   * コンストラクタ
   *
   * @param owner ArrowLinkPopup
   * @param view View
   */
  ArrowLinkMenuStateListener(final ArrowLinkPopup owner, final TreeView view) {
    this.owner = owner;
    this.view = view;
  }

  @Override public final void popupMenuWillBecomeVisible(final PopupMenuEvent ev) {
    // メインコンポーネント
    LayoutContainer layout = this.view.getLayoutContainer();
    SelectionManager manager = layout.selectionManager;

    // 2ノード選択時とそれ以外とで処理を分岐
    if (this.view.isMultiSelection() && manager != null
        && manager.getSelectionCount() == 2) {

      // Both this listener and CreateArrowLinkAction take the first element of this set as the
      // start node, so the set's iteration order decides which node is checked here.
      Set<TreeNode> set = manager.getSelectedNodes();

      if (set.isEmpty()) {
        return;
      }
      Iterator<TreeNode> it = set.iterator();
      TreeNode data1 = it.next();
      // The two next calls depend on the selection count of 2 checked above. The second node is
      // read only for the debug log.
      TreeNode data2 = it.next();

      // Both nodes' data is cast to NodeLinkApi, so a selected node whose data is of another type
      // throws ClassCastException here.
      AppEnvironment.logDebugAt(((NodeLinkApi) data1.getData()).getName() + " -> " +
                                ((NodeLinkApi) data2.getData()).getName(), 1);

      // 開始ノードがvirtualの場合はすべて使用不可とする
      if (DataDirNode.isVirtualNode((NodeLinkApi) data1.getData())) {
        AppEnvironment.logDebug("arrowLinkEdit disabled: the selected "
        + "start node is virtual.");

        this.owner.createArrowLinkAction.setEnabled(false);
        this.owner.removeArrowLinkAction.setEnabled(false);
        this.owner.editArrowLinkAction.setEnabled(false);
        return;
      }
    } else {
      TreeNode node = this.view.getSelectedNode();
      // In the single-selection branch, a node with no link disables every action, just as a null
      // selection does.
      NodeLink link = node == null ? null : node.getLink();

      // 対象ノードがvirtualならaction使用不可
      if (node == null || link == null
        || DataDirNode.isVirtualNode((NodeLinkApi) node.getData())) {

        AppEnvironment.logDebug("arrowLinkEdit disabled: the selected "
            + "node is virtual.");

        this.owner.createArrowLinkAction.setEnabled(false);
        this.owner.removeArrowLinkAction.setEnabled(false);
        this.owner.editArrowLinkAction.setEnabled(false);
        return;
      }
    }

    // all actions enable
    this.owner.createArrowLinkAction.setEnabled(true);
    // Reached when the two-node start node is not virtual, or when the single node has a link and
    // is not virtual. The second of two nodes is not checked.
    this.owner.removeArrowLinkAction.setEnabled(true);
    this.owner.editArrowLinkAction.setEnabled(true);
  }
  @Override public final void popupMenuWillBecomeInvisible(final PopupMenuEvent ev) {
  }
  @Override public final void popupMenuCanceled(final PopupMenuEvent ev) {
  }
}
