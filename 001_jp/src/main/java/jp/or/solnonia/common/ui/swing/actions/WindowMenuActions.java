/*
 * Builds the Window menu's two check-box items, preview window and schedule view, and keeps their
 * check marks in line with the tree view. Both actions take their enabled state from the same
 * Logger.isFeatureEnabled check. They are added to the menu and registered only when
 * Logger.isProEdition() is true, so otherwise findAction finds neither. refresh sets preview check
 * marks from isPreviewVisible() and schedule check marks from closeOverview(), reaching the
 * schedule action through treeView's MenuSet.
 */
package jp.or.solnonia.common.ui.swing.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * [ユーティリティ]
 * 「ウインドウ」メニュー(および同等の右クリックメニュー)に表示するアクションを定義するクラスです。
 */
public final class WindowMenuActions extends ActionMenuBase {
    /** メニューの文字列 */
    private MessageBundle windowMenu
        = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Window");

    /**
     * コンストラクタ
     */
    public WindowMenuActions(TreeViewPanel treeviewPanel) {
        super(treeviewPanel);
    }

    public WindowMenuActions() {
        super();
        reset();
    }

    /**
     * アクションの定義と、メニュー項目の組み立てを行います。
     */
    @Override
    public final void buildActions() {
        // --プレビューウインドウの制御----------------------------
        Action pA = new PreviewWindowAction(this,
                windowMenu.getString("縮小プレビューの表示",
                                      "PreviewWindow"));
        pA.putValue("actionName", "showPreviewWindowAction");
        // The enabled state is set only here at build time; refresh changes check marks alone.
        pA.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if (Logger.isProEdition()) { // 特別な初期化
            // Building the check box directly makes the master menu's item a JCheckBoxMenuItem, so
            // populateMenu copies it through the check-box path.
            JCheckBoxMenuItem cmi = new JCheckBoxMenuItem();
            cmi.setAction(pA);
            cmi.setIcon(GuiUtils.getIcon());
            menu.add(cmi);
            // registerAction is used instead of addAction because the check box is already in
            // menu, and addAction would add a second, plain item.
            registerAction(pA);
        }
        
        
        // --スケジュールビューの表示----------------------------
        Action sA = new ScheduleViewAction(this,
                windowMenu.getString("タスクスケジュールの表示",
                                      "SchedulesView"));
        sA.putValue("actionName", "showScheduleViewAction");
        sA.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if (Logger.isProEdition()) { // 特別な初期化
            JCheckBoxMenuItem cmi = new JCheckBoxMenuItem();
            cmi.setAction(sA);
            cmi.setIcon(GuiUtils.getIcon());
            menu.add(cmi);
            registerAction(sA);
        }
    }

    /**
     * 既に登録されているアクションの選択状態を、ツリービューの状態に合わせて更新します。
     *
     * @param sender  呼び出し元のコンポーネント(未使用)
     */
    @Override
    public final void refresh(JComponent sender) {
        // プレビューウィンドウが表示されていれば、チェックマークを付ける
        setOwnersSelected(
               (AbstractAction) findAction("showPreviewWindowAction"),
               treeView.isPreviewVisible());
        
        // The schedule action comes from treeView's MenuSet rather than this registry, and nothing
        // is updated when the tree view has no menu set.
        MenuSet popup = treeView.getMenuSet();
        if (popup != null) {
            // The return value of closeOverview alone decides the check mark: true checks and
            // false unchecks every item recorded for the action.
            if (treeView.closeOverview())
                setOwnersSelected(
                        (AbstractAction) popup.getAction("showScheduleViewAction"),
                        true);
            else        	
                setOwnersSelected(
                        (AbstractAction) popup.getAction("showScheduleViewAction"),
                        false);
        }
    }
}
