/*
 * Builds the View menu: populate creates seven view-mode actions, gives each an actionName and a
 * single-key accelerator, and binds the same key on the tree view component while it has focus. It
 * then adds them to the source menu in three groups split by separators. Labels come from the
 * message shell for the View menu bar path, and refresh re-enables three of the toggles.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * [表示] メニュー
 */
public final class ViewMenu extends ActionMenu {
    /** UIメッセージ */
    private TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/View");

    public ViewMenu(TWMTreeViewComponent component) {
        super(component);
    }

    /**
     * Leaves component null; populate calls registerKeyboardAction on component, so this form
     * needs component set before populate runs.
     */
    public ViewMenu() {
        super();
    }

    /**
     * 各Actionについて
     */
    @Override
    public final void populate() {
        /** [簡易/詳細] アクション */
        Action simpleAction = new ToggleSimpleAction(this, messages.localize("Simple/Detailed", "SimpleMode"));
        // The actionName value is the registry key that refresh and other findAction callers use,
        // so renaming it means changing those lookups as well.
        simpleAction.putValue("actionName", "toggleSimpleAction");
        // The same KeyStroke, S with no modifiers, is set as the accelerator shown on built menu
        // items and is also bound directly on the component with WHEN_FOCUSED, so the key works
        // while the tree view has focus even when no menu is open.
        simpleAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
        component.registerKeyboardAction(simpleAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), JComponent.WHEN_FOCUSED);

        /** [レイアウト] アクション */
        Action layoutAction = new ToggleLayoutAction(this, messages.localize("Toggle Layout","Layout"));
        layoutAction.putValue("actionName", "toggleLayoutAction");
        layoutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
        component.registerKeyboardAction(layoutAction, KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), JComponent.WHEN_FOCUSED);

        /** [パース] アクション */
        Action perspectiveAction = new TogglePerspectiveAction(this, messages.localize("Toggle Perspective","PerspectiveIntensity"));
        // This action is registered as togglePersAction, the name refresh looks up, not a name
        // derived from its class.
        perspectiveAction.putValue("actionName", "togglePersAction");
        perspectiveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
        component.registerKeyboardAction(perspectiveAction, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), JComponent.WHEN_FOCUSED);

        /** [全体概要] アクション */
        Action overallAction = new OverallViewAction(this, messages.localize("Detailed Overall View","EntireMode"));
        overallAction.putValue("actionName", "overallViewAction");
        overallAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, 0));
        component.registerKeyboardAction(overallAction, KeyStroke.getKeyStroke(KeyEvent.VK_O, 0), JComponent.WHEN_FOCUSED);

        /** [鳥瞰] アクション */
        Action birdAction = new BirdViewAction(this, messages.localize("Bird View","BirdViewMode"));
        birdAction.putValue("actionName", "birdViewAction");
        birdAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
        component.registerKeyboardAction(birdAction, KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), JComponent.WHEN_FOCUSED);

        /** [近景] アクション */
        Action nearSightedAction = new NearSightedViewAction(this, messages.localize("Near-sighted View", "NearSightedMode"));
        nearSightedAction.putValue("actionName", "nearSightedViewAction");
        nearSightedAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
        component.registerKeyboardAction(nearSightedAction, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), JComponent.WHEN_FOCUSED);

        /** [スクロール] アクション */
        Action scrollModeAction = new ToggleScrollModeAction(this, messages.localize("Toggle Scroll Mode with Keys", "ScrollMode"));
        scrollModeAction.putValue("actionName", "toggleScrollModeAction");
        scrollModeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0));
        component.registerKeyboardAction(scrollModeAction, KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0), JComponent.WHEN_FOCUSED);

        // Sets a fixed plain 8-point font on the source menu only; copies built by ActionMenu take
        // the target container's font instead.
        menu.setFont(new Font("MS UI Gothic", Font.PLAIN, 8));

        /** [表示] メニューに、各アクションを追加 */
        addAction(overallAction);
        addAction(birdAction);
        addAction(nearSightedAction);

        // addSeparator puts a JSeparator subclass into the source menu, which copyMenuTree turns
        // into a new JSeparator in each target.
        menu.addSeparator();

        addAction(simpleAction);
        addAction(layoutAction);
        addAction(perspectiveAction);

        menu.addSeparator();

        addAction(scrollModeAction);
    }

    /**
     * 各Actionの、有効／無効の判断について
     */
    @Override
    public final void refresh(JComponent target) {
        // Enables the layout, simple and perspective toggles on every refresh, whatever the
        // target; the other four actions keep their current state. populate must have run first,
        // since each lookup result is used without a null check.
        findAction("toggleLayoutAction").setEnabled(true);
        findAction("toggleSimpleAction").setEnabled(true);
        findAction("togglePersAction").setEnabled(true);
    }
}
