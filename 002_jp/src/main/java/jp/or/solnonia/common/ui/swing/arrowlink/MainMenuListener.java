/*
 * Prepares the tree view for the main context menu as it opens, and restores the view as the menu
 * closes. On opening, it marks the popup visible, stops the toolbox animation, clears dragging and
 * hit-tests the menu's location. If a node lies there, the whole menu is disabled. Otherwise the
 * menu is enabled and, when a main frame exists, filled with three action groups. On closing, it
 * resets the canvas cursor and re-enables four named actions.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import javax.swing.Action;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.HitResult;
import jp.or.solnonia.common.ui.swing.cursor.DndCursors;
import jp.or.solnonia.common.ui.swing.treeviews.MainTreeView;

/**
 * メインメニュー選択時のイベント処理
 */
final class MainMenuListener implements PopupMenuListener {
  private ArrowLinkPopup owner;
  private MainTreeView view;

  /**
   * コンストラクタ
   *
   * @param owner ArrowLinkPopup
   * @param view MainTreeView
   */
  MainMenuListener(final ArrowLinkPopup owner, final MainTreeView view) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public final void popupMenuWillBecomeVisible(final PopupMenuEvent ev) {
    AppEnvironment.logDebugAt("will call miniTBXanimStop()", 1);
    this.view.setPopupVisible(true);
    this.view.stopToolboxAnimation();
    // Clears the drag flag so that no drag stays active while the menu is shown.
    this.view.layoutContainer.dragging = false;
    // The menu's own location is converted to layout coordinates and tested against the layers
    // named by the string as written.
    HitResult lret = this.view.layoutContainer
        .hitTest("Main,Stickey",
            this.view.layoutContainer.toLayoutPoint(owner.mainMenu.getLocation()));
    if (lret.node != null) {
      owner.mainMenu.setEnabled(false);
    } else {
      owner.mainMenu.setEnabled(true);
      if (this.view.mainFrame != null) {
        this.view.getActionRegistry().getGroup("NodeEdit").addTo(owner.mainMenu);
        this.view.getActionRegistry().getGroup("MapEdit").addTo(owner.mainMenu);
        this.view.getActionRegistry().getGroup("NodeOp").addTo(owner.mainMenu);
      }
    }
  }
  @Override
  public final void popupMenuWillBecomeInvisible(final PopupMenuEvent ev) {
    this.view.setPopupVisible(false);
    this.view.layoutContainer.canvas
        .setCursor(DndCursors.defaultCursor);
    AppEnvironment.logDebugAt("popupMenuWillBecomeInvisible()", 1);

    Action act2;
    act2 = this.view.getActionRegistry().findAction(
        "deleteAction");
    // findAction results are used without null checks, so each of these four names must be
    // registered in the action registry.
    act2.setEnabled(true);

    act2 = this.view.getActionRegistry().findAction(
        "deleteAllChildAction");
    act2.setEnabled(true);

    act2 = this.view.getActionRegistry().findAction(
        "thinOutAction");
    act2.setEnabled(true);

    act2 = this.view.getActionRegistry().findAction(
        "insertParentAction");
    act2.setEnabled(true);
  }

  @Override
  public final void popupMenuCanceled(final PopupMenuEvent ev) {
  }
}
