/*
 * Shows the owner's arrow-link edit dialog for a given link, modal and positioned at the mouse
 * pointer. It reaches the dialog through the EditArrowLinkAction's owner, so that action must
 * create the dialog before calling onLink.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import jp.or.solnonia.common.ui.LinkCallback;
import jp.or.solnonia.common.util.node.NodeLink;

final class EditArrowLinkCallback implements LinkCallback {

  private EditArrowLinkAction editAction;

  EditArrowLinkCallback(final EditArrowLinkAction editAction) {
    this.editAction = editAction;
  }

  @Override
  public final void onLink(final NodeLink link) {
    this.editAction.owner.editDialog.setModal(true);
    this.editAction.owner.editDialog.setLink(link);

    // マウスポインタの位置を取得し、左上の座標を算出する
    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
    Point location = pointerInfo.getLocation();
    // The pointer's screen position is converted by the view into the top-left corner for the
    // dialog.
    Point point = this.editAction.view.toDialogLocation(location);

    this.editAction.owner.editDialog.setLocation(point);
    // Because the dialog was made modal above, this setVisible call blocks until the dialog is
    // closed.
    this.editAction.owner.editDialog.setVisible(true);
  }

}
