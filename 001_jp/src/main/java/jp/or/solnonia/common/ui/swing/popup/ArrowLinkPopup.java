/*
 * Holds the context menus for arrow links and builds them lazily. There is one menu for the tree
 * view, one for the schedule view and one for the map, each created on first request and returned
 * unchanged afterwards. Only the map menu is given actions here. The tree and schedule menus get a
 * listener that fills or adjusts them when shown. The public create, edit and remove actions are
 * toggled by ArrowLinkMenuStateListener, and EditArrowLinkAction creates the shared edit dialog on
 * demand.
 */
package jp.or.solnonia.common.ui.swing.popup;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.swing.dialogs.ArrowLinkEditDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * 矢印リンク等に対する操作のコンテキストメニュー．
 */
public final class ArrowLinkPopup {

  /** このポップアップのリソース */
  private MessageBundle menuResources = Logger.getContext().getResources().getBundle("/Main/ContextMenu/OverArrowLink");
  /** リンク用ダイアログ */
  ArrowLinkEditDialog linkEditor = null;

  /**
   * 🔧 マップ関連のコンテキストメニュー.
   */
  private JPopupMenu nodePopup = null;
  /**
   * Package-private so that NodeMenuListener can read its location and enable it or fill it. It
   * stays null until getTreePopup runs.
   */
  JPopupMenu treePopup = null;
  /**
   * 日程系の編集用.
   */
  private JPopupMenu schedulePopup = null;

  //
  // :::::: 矢印リンク用アクション定義 ::::::
  //
  private AbstractAction toSrcAction = null;

  /**
   * 関連リンクの作成機能.
   */
  public AbstractAction createLinkAction = null;
  /**
   * 関連リンクの編集機能.
   */
  public AbstractAction editLinkAction = null;
  /**
   * 関連リンクの削除機能.
   */
  public AbstractAction removeLinkAction = null;

  private AbstractAction toDestAction = null;

  /**
   * ツリー表示用ポップアップメニューを生成する．
   * 
   * @return ポップアップメニュー
   */
  public final JPopupMenu getTreePopup(TreeViewPanel treeView) {
    // The cached menu is returned even when a different tree view is passed; only the first view
    // is bound to the listener.
    if (this.treePopup != null) {
      return this.treePopup;
    }

    this.treePopup = new JPopupMenu();
    // All three menus use the same small 8-point plain font.
    this.treePopup.setFont(new Font("Dialog", Font.PLAIN, 8));

    // The menu starts empty. NodeMenuListener adds the tree view's menu groups when the menu is
    // shown.
    NodeMenuListener l2 = new NodeMenuListener(this, treeView);

    this.treePopup.addPopupMenuListener(l2);
    return this.treePopup;
  }

  /**
   * 日程表用ポップアップメニューを生成する．
   * 
   * @return ポップアップメニュー
   */
  public final JPopupMenu getSchedulePopup(TreeViewPanel treeView) {
    if (this.schedulePopup != null) {
      return this.schedulePopup;
    }

    this.schedulePopup = new JPopupMenu();
    this.schedulePopup.setFont(new Font("Dialog", Font.PLAIN, 8));

    ScheduleMenuListener listener = new ScheduleMenuListener(this, treeView);

    this.schedulePopup.addPopupMenuListener(listener);
    return this.schedulePopup;
  }

  /**
   * マップ表示用ポップアップメニューを生成する．
   * 
   * @return ポップアップメニュー
   */
  public final JPopupMenu getNodePopup(ClipRegion mapView) {
    // As with the other menus, a later call with a different map view returns the menu bound to
    // the first view.
    if (this.nodePopup != null) {
      return this.nodePopup;
    }
    this.nodePopup = new JPopupMenu();
    this.nodePopup.setFont(new Font("Dialog", Font.PLAIN, 8));

    // Items appear in insertion order: to destination, to source, create, edit, remove. Their
    // accelerator keys are D, S, Insert, P and Delete, with no modifier.
    this.toDestAction = new ToDestAction(this, menuResources.getString("リンク先へ", "ToDest"), mapView);
    this.toDestAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, 0));
    this.nodePopup.add(this.toDestAction);

    this.toSrcAction = new ToSrcAction(this, menuResources.getString("リンク元へ", "ToSrc"), mapView);
    this.toSrcAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
    this.nodePopup.add(this.toSrcAction);

    this.createLinkAction = new CreateArrowLinkAction(this, menuResources.getString("矢印リンク作成", "CreateArrowLink"), mapView);
    this.createLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    this.nodePopup.add(this.createLinkAction);

    this.editLinkAction = new EditArrowLinkAction(this, menuResources.getString("プロパティ編集", "EditArrowLink"), mapView);
    this.editLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));

    this.nodePopup.add(this.editLinkAction);

    this.removeLinkAction = new RemoveArrowLinkAction(this, menuResources.getString("矢印リンク削除", "RemoveArrowLink"), mapView);
    this.removeLinkAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    this.nodePopup.add(this.removeLinkAction);

    // Registered after all the actions it toggles have been assigned.
    ArrowLinkMenuStateListener l = new ArrowLinkMenuStateListener(this, mapView);
    this.nodePopup.addPopupMenuListener(l);

    return this.nodePopup;
  }
}
