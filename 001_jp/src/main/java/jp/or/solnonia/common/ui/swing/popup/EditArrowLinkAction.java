/*
 * Edits the arrow link of the map's target node with undo support. It creates the shared edit
 * dialog on first use, records an editArrowLink undo command on the node, and hands the node's
 * link to an EditLinkCallback built from this action.
 */
package jp.or.solnonia.common.ui.swing.popup;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.ArrowLinkCallback;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.dialogs.ArrowLinkEditDialog;
import jp.or.solnonia.common.util.search.NodeLink;

/**
 * 矢印リンクのプロパティ編集の独自コマンド。 アンドゥ対応。
 */
final class EditArrowLinkAction extends AbstractAction {

  private static final long serialVersionUID = 91736146749213781L;
  final ClipRegion mapView;
  final ArrowLinkPopup owner;

  EditArrowLinkAction(ArrowLinkPopup owner, String caption, ClipRegion mapView) {
    super(caption);
    this.owner = owner;
    this.mapView = mapView;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // A single dialog is kept on the owning popup and reused by later invocations.
    if (this.owner.linkEditor == null) {
      this.owner.linkEditor = new ArrowLinkEditDialog();
    }

    // 編集完了時に作用するxcallback
    ArrowLinkCallback xcallback = new EditLinkCallback(this);

    // 対象ノードの取得
    GraphNode target = this.mapView.getTargetNode();

    if (target == null) {
      Logger.log("#!! ArrowEditPopup: Can't detect target node.", 1);
      return;
    }

    // Recorded before the link is checked, so a target without a link still gets this command
    // before the method returns.
    this.mapView.getUndoManager().executeCommand("editArrowLink", target, null, false, "edit arrow-link property.", true);

    NodeLink currentLink = target.getArrowLink();
    if (currentLink == null) {
      Logger.log("ArrowEditPopup: Can't detect target link.", 1);
      return;
    }

    xcallback.apply(currentLink);
  }
}
