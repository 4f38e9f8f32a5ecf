/*
 * When the schedule popup is about to show, hides the mini toolbox and matches the selected state
 * of showScheduleViewAction to the result of closing the overview. The state is cleared first and
 * set again only when closeOverview reports success.
 */
package jp.or.solnonia.common.ui.swing.popup;

import javax.swing.AbstractAction;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.ui.swing.actions.ActionMenuBase;
import jp.or.solnonia.common.ui.swing.actions.MenuSet;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * 日程表のリスナ.
 */
final class ScheduleMenuListener implements PopupMenuListener {

  private TreeViewPanel treeView = null;

  ArrowLinkPopup owner;

  ScheduleMenuListener(ArrowLinkPopup owner, TreeViewPanel treeView) {
    this.owner = owner;
    this.treeView = treeView;
  }

  @Override
  public final void popupMenuWillBecomeVisible(PopupMenuEvent p0) {
    // マウスルーラのツールボックスがあれば隠す
    this.treeView.resetMiniToolBox();

    // View表示動作
    MenuSet set = this.treeView.getMenuSet();
    // Without a menu set, only the toolbox is reset.
    if (set == null) {
      return;
    }

    AbstractAction action = (AbstractAction) set.getAction("showScheduleViewAction");
    // Cleared before the call, so a failed close leaves the action unselected.
    ActionMenuBase.setOwnersSelected(action, false);

    boolean success = this.treeView.closeOverview();
    if (success) {
      ActionMenuBase.setOwnersSelected(action, true);
    }

  }

  @Override
  public final void popupMenuWillBecomeInvisible(PopupMenuEvent p0) {
  }

  @Override
  public final void popupMenuCanceled(PopupMenuEvent p0) {
  }

}
