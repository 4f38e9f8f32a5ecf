/*
 * Updates the schedule-view check item each time the schedule menu opens. After stopping the
 * toolbox animation, it clears the selected state of the showScheduleViewAction item. It then sets
 * that state again only if the view is currently showing the schedule view.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import javax.swing.AbstractAction;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.ui.swing.editmenu.BaseMenu;
import jp.or.solnonia.common.ui.swing.editmenu.MenuGroupRegistry;
import jp.or.solnonia.common.ui.swing.treeviews.MainTreeView;

/**
 * スケジュールメニュー選択時のイベント処理
 */
final class ScheduleMenuListener implements PopupMenuListener {
  private ArrowLinkPopup owner;
  private MainTreeView view;

  /**
   * コンストラクタ
   *
   * @param owner ArrowLinkPopup
   * @param view MainTreeView
   */
  ScheduleMenuListener(final ArrowLinkPopup owner, final MainTreeView view) {
    this.owner = owner;
    this.view = view;
  }
  @Override
  public final void popupMenuWillBecomeVisible(final PopupMenuEvent ev) {
    this.view.stopToolboxAnimation();

    MenuGroupRegistry reg = this.view.getMenuRegistry();
    // Without a menu registry there is no item to update, so only the animation stop takes effect.
    if (reg == null) {
      return;
    }

    // ScheduleViewチェック ++++++++++++++++++++++++++++++++++++++++++
    BaseMenu.setOwnerSelected((AbstractAction)
        reg.findAction("showScheduleViewAction"),
        false);

    // Clearing first and setting only when shown makes the check mark match the current state on
    // every opening, whatever state it had before.
    if (this.view.isScheduleViewShown()) {
      BaseMenu.setOwnerSelected((AbstractAction)
          reg.findAction("showScheduleViewAction"),
          true);
    }
  }
  @Override
  public final void popupMenuWillBecomeInvisible(final PopupMenuEvent ev) {
  }
  @Override
  public final void popupMenuCanceled(final PopupMenuEvent ev) {
  }
}
