/*
 * Opens the property dialog for the arrow link of the view's target node. The dialog is created on
 * first use and stored on the owning ArrowLinkPopup, where EditArrowLinkCallback reads it. The
 * callback receives the node's link and shows the dialog modally near the mouse pointer.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.LinkCallback;
import jp.or.solnonia.common.ui.swing.dialog.ArrowLinkEditDialog;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.node.NodeLink;

/**
 * 矢印リンクのプロパティを編集
 */
final class EditArrowLinkAction extends AbstractAction {
  private static final long serialVersionUID = 91736146749213781L;

  /** 親クラス */
  final ArrowLinkPopup owner;

  /** View */
  final TreeView view;

  /**
   * コンストラクタ
   *
   * @param owner ArrowLinkPopup
   * @param name String
   * @param view View
   */
  EditArrowLinkAction(final ArrowLinkPopup owner, final String name,
      final TreeView view) {
    super(name);
    this.owner = owner;
    this.view = view;
  }

  @Override public final void actionPerformed(final ActionEvent ev) {
    // Created once and kept on the owner, so every later edit reuses the same dialog instance.
    if (this.owner.editDialog == null) {
      this.owner.editDialog = new ArrowLinkEditDialog();
    }

    TreeView view = this.view;
    LinkCallback callback = new EditArrowLinkCallback(this);
    TreeNode node = view.getTargetNode();

    if (node != null) {
      // The undo entry is recorded before the link lookup, so a target node without a link still
      // leaves this entry even though no dialog opens.
      view.getUndoManager().record("editArrowLink", node, null, false,
          "edit arrow-link property.", true);
      NodeLink link = node.getLink();
      if (link == null) {
        AppEnvironment.logDebugAt("ArrowEditPopup: Can't detect target link.", 1);
        return;
      }
      // The callback runs directly on this thread, after the dialog is guaranteed to exist.
      callback.onLink(link);
      return;
    }
    // Reached only when the view reports no target node.
    AppEnvironment.logDebugAt("#!! ArrowEditPopup: Can't detect target node.", 1);
  }
}
