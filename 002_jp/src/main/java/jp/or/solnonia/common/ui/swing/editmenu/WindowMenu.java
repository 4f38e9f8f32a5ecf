/*
 * Window menu with two check-item actions, one that toggles the preview pane and one that toggles
 * the task schedule, each enabled by the same license check. Both are added to the template and
 * registered only when AppEnvironment.isRunnable is true; otherwise getAction2 finds neither.
 * updateState aligns every copied check item with the view: the preview from isPreviewShown, and
 * the schedule from isScheduleActive through the view's MenuGroupRegistry.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;

/**
 * ウィンドウメニューを提供する。
 */
public final class WindowMenu extends BaseMenu {

  /** ウィンドウメニューノード */
  private LangEntry windowMenu = AppEnvironment.getUiSettings()
      .getMessages().getEntry("/Main/Desktop/MenuBar/Window");

  /**
   * 初期化を行う。
   * 
   * @param treeView
   *          ビューオブジェクト
   */
  public WindowMenu(TreeView treeView) {
    super(treeView);
  }

  /**
   * 初期化を行う。
   */
  public WindowMenu() {
    super();
    reset();
  }

  /** {@inheritDoc} */
  @Override
  public final void buildActions() {
    Action action = new PreviewWindowAction(
        this,
        windowMenu.localize("縮小プレビューの表示", "PreviewWindow"));
    action.putValue("actionName", "showPreviewWindowAction");
    action.setEnabled(AppEnvironment.checkLicense((byte) 70));
    if (AppEnvironment.isRunnable() == true) {
      // The template item is a JCheckBoxMenuItem, so copyItems creates check items and caches them
      // per owner. The app icon is set after setAction, so it replaces any icon taken from the
      // action.
      JCheckBoxMenuItem item = new JCheckBoxMenuItem();
      item.setAction(action);
      item.setIcon(UiUtils.getAppIcon());
      this.menu.add(item);
      registerAction(action);
    }

    action = new ScheduleViewAction(
        this,
        windowMenu.localize("タスクスケジュールの表示", "SchedulesView"));
    action.putValue("actionName", "showScheduleViewAction");
    action.setEnabled(AppEnvironment.checkLicense((byte) 70));
    if (AppEnvironment.isRunnable() == true) {
      JCheckBoxMenuItem item = new JCheckBoxMenuItem();
      item.setAction(action);
      item.setIcon(UiUtils.getAppIcon());
      this.menu.add(item);
      registerAction(action);
    }
  }

  /**
   * 選択状態に応じて、状態を更新する。
   * 
   * @param ownerCompo
   *          このアクションをメニューツリーに貼り付けるコンポーネントが指定される。
   */
  @Override
  public final void updateState(JComponent ownerCompo) {

    AbstractAction action = null;

    // アクションの選択状態を表示状態に合わせる
    action = (AbstractAction) getAction2("showPreviewWindowAction");
    // If the preview action was not registered, setOwnerSelected receives null and does nothing.
    setOwnerSelected(action, (treeView.isPreviewShown() == true));

    TreeView mainTV = this.treeView;
    MenuGroupRegistry dtMenuGroups = mainTV.getMenuGroups();
    if (dtMenuGroups != null) {
      if (mainTV.isScheduleActive() == true) {
        // The schedule action is searched across all registered menus, not only this one; with no
        // registry, the schedule check marks stay as they are.
        action = (AbstractAction) dtMenuGroups.findAction("showScheduleViewAction");
        setOwnerSelected(action, true);

      } else {
        action = (AbstractAction) dtMenuGroups.findAction("showScheduleViewAction");
        setOwnerSelected(action, false);
      }
    }
  }
}
