/*
 * Creates an arrow link between two selected tree nodes when invoked. It acts only when
 * multi-selection is on and exactly two nodes are selected; any other selection does nothing.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.ArrowLinkUtil;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.view.SelectionManager;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;

/**
 * 矢印リンクを作成
 */
final class CreateArrowLinkAction extends AbstractAction {
  private static final long serialVersionUID = 1917336146746213781L;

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
  CreateArrowLinkAction(final ArrowLinkPopup owner, final String name, final TreeView view) {
    super(name);
    this.owner = owner;
    this.view = view;
  }

  @Override public final void actionPerformed(final ActionEvent ev) {
    // メインコンポーネント
    LayoutContainer layout = this.view.getLayoutContainer();
    SelectionManager manager = layout.selectionManager;

    if (this.view.isMultiSelection() && manager != null
        && manager.getSelectionCount() == 2) {
      // The count was checked to be 2, so the two next calls below find elements whenever the set
      // is not empty.
      Set<TreeNode> set = manager.getSelectedNodes();

      if (set.isEmpty()) {
        return;
      }

      // 選択された2ノード間に矢印リンクを作成する
      Iterator<TreeNode> it = set.iterator();
      // The set's iteration order fixes which node is passed first to
      // ArrowLinkUtil.createArrowLink. ArrowLinkMenuStateListener checks that same first node for
      // being virtual before enabling this action.
      TreeNode data1 = it.next();
      TreeNode data2 = it.next();
      ArrowLinkUtil.createArrowLink(view, data1, data2);
    }
  }
}
