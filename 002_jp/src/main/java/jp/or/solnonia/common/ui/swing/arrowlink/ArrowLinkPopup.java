/*
 * Builds and caches the tree view's three right-click menus: a main menu, a schedule-view menu and
 * an arrow-link menu. Each create method builds its menu once and returns the same instance on
 * later calls, ignoring the view passed on those calls. The arrow-link menu holds five actions:
 * jump to destination, jump to source, create, edit and remove. Each has a single-key accelerator,
 * and a state listener enables or disables three of them as the menu opens. The edit dialog starts
 * null here; EditArrowLinkAction creates it on first use and shares it with EditArrowLinkCallback
 * through this object.
 */
package jp.or.solnonia.common.ui.swing.arrowlink;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.dialog.ArrowLinkEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.MainTreeView;
import jp.or.solnonia.common.ui.tree.TreeView;

/**
 * 矢印リンク右クリック時のメニュー構成とメニュー選択時の動作定義を行う<br>
 */
public final class ArrowLinkPopup {
  /**
   * Entry under which every arrow-link menu label is localized, each from a Japanese text and an
   * ASCII key.
   */
  private LangEntry resources;

  /** 矢印リンクプロパティ編集ダイアログ <BR> */
  ArrowLinkEditDialog editDialog;

  /** 矢印リンク用メニュー */
  private JPopupMenu arrowLinkMenu;

  /** メインメニュー */
  JPopupMenu mainMenu;

  /** スケジュールビューメニュー */
  private JPopupMenu scheduleMenu;

  /** 矢印元へジャンプ */
  private AbstractAction toSrcAction;

  /** 矢印リンクを作成 */
  public AbstractAction createArrowLinkAction;

  /** 矢印リンクのプロパティを編集 */
  public AbstractAction editArrowLinkAction;

  /** 矢印リンクを削除 */
  public AbstractAction removeArrowLinkAction;

  /** 矢印先へジャンプ */
  private AbstractAction toDestAction;

  /**
   * コンストラクタ
   */
  public ArrowLinkPopup() {
    this.resources = AppEnvironment.getUiSettings().getLanguage()
      .getEntry("/Main/ContextMenu/OverArrowLink");

    // All menus and actions start null. The action fields stay null until createArrowLinkMenu
    // runs, so ArrowLinkMenuStateListener and other code that reads them depends on that call
    // coming first.
    this.editDialog = null;
    this.arrowLinkMenu = null;
    this.mainMenu = null;

    this.toSrcAction = null;
    this.createArrowLinkAction = null;
    this.editArrowLinkAction = null;
    this.removeArrowLinkAction = null;
    this.toDestAction = null;
  }

  /**
   * 右クリック用メインメニューを作成して登録する。
   *
   * @param view View
   * @return JPopupMenu
   */
  public final JPopupMenu createMainMenu(final MainTreeView view) {
    // Built once: a second call returns the cached menu, and its listener keeps the view passed on
    // the first call.
    if (this.mainMenu != null) {
      return this.mainMenu;
    }
    this.mainMenu = new JPopupMenu();
    this.mainMenu.setFont(new Font("Dialog", Font.PLAIN, 8));
    // The menu is empty when created; MainMenuListener adds action groups to it through the
    // owner's mainMenu field when it opens.
    this.mainMenu.addPopupMenuListener(new MainMenuListener(this, view));
    return this.mainMenu;
  }

  /**
   * 右クリック用スケジュールビューメニューを作成して登録する。
   *
   * @param view View
   * @return JPopupMenu
   */
  public final JPopupMenu createScheduleMenu(final MainTreeView view) {
    // Cached in the same way as the main menu, so the view from the first call is the one
    // ScheduleMenuListener keeps.
    if (this.scheduleMenu != null) {
      return this.scheduleMenu;
    }
    this.scheduleMenu = new JPopupMenu();
    this.scheduleMenu.setFont(new Font("Dialog", Font.PLAIN, 8));
    this.scheduleMenu.addPopupMenuListener(new ScheduleMenuListener(this, view));
    return this.scheduleMenu;
  }

  /**
   * 矢印リンク右クリック用メニューを作成して登録する。
   *
   * @param view View
   * @return JPopupMenu
   */
  public final JPopupMenu createArrowLinkMenu(final TreeView view) {
    // The actions below are created only on this first call, so the public action fields are set
    // only after it.
    if (this.arrowLinkMenu != null) {
      return this.arrowLinkMenu;
    }

    this.arrowLinkMenu = new JPopupMenu();
    this.arrowLinkMenu.setFont(new Font("Dialog", Font.PLAIN, 8));

    // リンク先へジャンプ
    this.toDestAction = new ToDestAction(this,
        this.resources.localize("リンク先へ", "ToDest"), view);
    // The accelerator modifier mask is 0, so D, S, Insert, P and Delete each work as a single key
    // with no Ctrl or Alt.
    this.toDestAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
        .getKeyStroke(KeyEvent.VK_D, 0));
    this.arrowLinkMenu.add(this.toDestAction);

    // リンク元へジャンプ
    this.toSrcAction = new ToSrcAction(this,
        this.resources.localize("リンク元へ", "ToSrc"), view);
    this.toSrcAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
        .getKeyStroke(KeyEvent.VK_S, 0));
    this.arrowLinkMenu.add(this.toSrcAction);

    // リンクの作成
    this.createArrowLinkAction = new CreateArrowLinkAction(this,
        this.resources.localize("矢印リンク作成", "CreateArrowLink"), view);
    this.createArrowLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
        .getKeyStroke(KeyEvent.VK_INSERT, 0));
    this.arrowLinkMenu.add(this.createArrowLinkAction);

    // リンクの編集
    this.editArrowLinkAction = new EditArrowLinkAction(this,
        this.resources.localize("プロパティ編集", "EditArrowLink"), view);
    this.editArrowLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
        .getKeyStroke(KeyEvent.VK_P, 0));
    this.arrowLinkMenu.add(this.editArrowLinkAction);

    // リンクの削除
    this.removeArrowLinkAction = new RemoveArrowLinkAction(this,
        this.resources.localize("矢印リンク削除", "RemoveArrowLink"), view);
    this.removeArrowLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
        .getKeyStroke(KeyEvent.VK_DELETE, 0));
    this.arrowLinkMenu.add(this.removeArrowLinkAction);

    // 選択状態に応じたメニューの有効/無効
    this.arrowLinkMenu.addPopupMenuListener(new ArrowLinkMenuStateListener(
        this, view));

    // The state listener is registered after all five actions exist, because it sets the enabled
    // state of the create, remove and edit fields.
    return this.arrowLinkMenu;
  }
}
