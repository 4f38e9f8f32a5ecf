/*
 * Builds the Window menu with two check box items, one toggling the preview window and one the
 * task schedule view, and refresh keeps their check marks in line with the component's state. Both
 * actions are enabled by a license validation, and their items are added and registered only when
 * the license state check passes.
 */
package jp.or.solnonia.common.ui.swing.util;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * ウィンドウ メニュー本体。
 */
public final class WindowMenu extends ActionMenu {
    /** UIメッセージ */
    private TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Window");

    public WindowMenu(TWMTreeViewComponent component) {
        super(component);
    }

    /**
     * Leaves component null, and refresh dereferences component, so this form needs component set
     * before refresh is called.
     */
    public WindowMenu() {
        super();
        reset();
    }

    /**
     * 各アクションの初期化 、およびWIndowメニューに各アクションを追加する.
     */
    @Override
    public final void populate() {

        /** [プレビュー画面の表示] アクション */
        Action action1 = new ShowPreviewWindowAction(this, messages.localize("縮小プレビューの表示", "PreviewWindow"));
        action1.putValue("actionName", "showPreviewWindowAction");
        // Enablement comes from AppEnvironment.validateLicense with a fixed argument, while
        // whether the item exists depends separately on checkLicenseState; an action whose item is
        // not added is not registered either.
        action1.setEnabled(AppEnvironment.validateLicense((byte) 70));

        if (AppEnvironment.checkLicenseState()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem();
            // A check box item is used so that copyMenuTree takes its check box branch and builds
            // per-container JCheckBoxMenuItem copies that setSelectedForOwners can tick.
            item.setAction(action1);
            item.setIcon(SwingDialogUtil.getIcon());

            menu.add(item);
            // registerAction is used instead of addAction because the check box item was already
            // added to menu directly above.
            registerAction(action1);
        }

        Action action2 = new ShowScheduleViewAction(this, messages.localize("タスクスケジュールの表示", "SchedulesView"));
        action2.putValue("actionName", "showScheduleViewAction");
        action2.setEnabled(AppEnvironment.validateLicense((byte) 70));

        if (AppEnvironment.checkLicenseState()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem();
            item.setAction(action2);
            item.setIcon(SwingDialogUtil.getIcon());

            menu.add(item);
            registerAction(action2);
        }
    }

    /**
     * プレビューウィンドウ、スケジュールビューの有効／無効を判断して結果を表示する.
     */
    @Override
    public final void refresh(JComponent target) {
        // The preview action is found in this menu's own registry, while the schedule action is
        // found through the component's MenuRegistry, which searches every registered menu.
        AbstractAction previewAction = (AbstractAction) this.findAction("showPreviewWindowAction");
        setSelectedForOwners(previewAction, component.isPreviewVisible());

        // With no MenuRegistry on the component, the schedule check mark is left as it is.
        MenuRegistry mnMgr = this.component.getMenuManager();
        if (mnMgr != null) {
            // Every built copy of the schedule item is checked exactly when isScheduleActive
            // returns true and unchecked otherwise.
            if(this.component.isScheduleActive()) {
                AbstractAction scheduleAction = (AbstractAction) mnMgr.findAction("showScheduleViewAction");
                setSelectedForOwners(scheduleAction, true);
            } else {
                AbstractAction scheduleAction = (AbstractAction) mnMgr.findAction("showScheduleViewAction");
                setSelectedForOwners(scheduleAction, false);
            }
        }
    }
}
