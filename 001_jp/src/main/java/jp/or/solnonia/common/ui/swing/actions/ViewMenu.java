/*
 * Builds the view menu's seven actions. Each gets a localized label, an "actionName" value, a
 * plain-letter accelerator and a tree-view key binding that fires only while the tree view has
 * focus. All of them act through the tree view's preference value and skip work while its editor
 * is visible. refresh re-enables the layout, simple and perspective toggles by name, so those
 * names must stay in step with buildActions.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * 「表示」メニューの実装.
 */
public final class ViewMenu extends ActionMenuBase  {

    /**
     * Label bundle used by buildActions; both constructors load it.
     */
    private MessageBundle menu3;

    /**
     * Binds the menu to the given tree view, then loads the label bundle.
     */
    public ViewMenu(TreeViewPanel treeView) {
        super(treeView);
        menu3 = Logger.getContext().getResources().getMenuBundle("/Main/Desktop/MenuBar/View");
    }

    /**
     * Unlike NodeMenu's no-argument constructor, this one does not call reset.
     */
    public ViewMenu() {
        menu3 = Logger.getContext().getResources().getMenuBundle("/Main/Desktop/MenuBar/View");
    }

    /**
     * アクションとショートカットキーの登録.
     */
    @Override
    public final void buildActions() {
        Action simpleAction = new ToggleSimpleAction(this, menu3.localize("Simple/Detailed", "SimpleMode"));
        simpleAction.putValue("actionName", "toggleSimpleAction");
        simpleAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
        // KeyEvent.VK_UNDEFINED is 0, the JComponent.WHEN_FOCUSED condition, so the plain-letter
        // strokes fire only while the tree view has focus.
        treeView.registerKeyboardAction(simpleAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0),
            KeyEvent.VK_UNDEFINED);

        Action toggleLayoutAction = new ToggleLayoutAction(this,
                                    menu3.localize("Toggle Layout", "Layout"));
        toggleLayoutAction.putValue("actionName", "toggleLayoutAction");
        // L, P, O, B, N and Q follow the same pattern: the accelerator shown in the menu and the
        // identical stroke bound on the tree view.
        toggleLayoutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
        treeView.registerKeyboardAction(toggleLayoutAction, KeyStroke.getKeyStroke(KeyEvent.VK_L, 0),
            KeyEvent.VK_UNDEFINED);

        Action togglePerspectiveAction = new TogglePerspectiveAction(this,
                                    menu3.localize("Toggle Perspective", "PerspectiveIntensity"));
        // The name is abbreviated here, and refresh must use this exact string.
        togglePerspectiveAction.putValue("actionName", "togglePersAction");
        togglePerspectiveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
        treeView.registerKeyboardAction(togglePerspectiveAction, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0),
            KeyEvent.VK_UNDEFINED);

        Action overallViewAction = new OverallViewAction(this,
                                    menu3.localize("Detailed Overall View", "EntireMode"));
        overallViewAction.putValue("actionName", "overallViewAction");
        overallViewAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, 0));
        treeView.registerKeyboardAction(overallViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_O, 0),
            KeyEvent.VK_UNDEFINED);

        Action birdViewAction = new BirdViewAction(this,
                                    menu3.localize("Bird View", "BirdViewMode"));
        birdViewAction.putValue("actionName", "birdViewAction");
        birdViewAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
        treeView.registerKeyboardAction(birdViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_B, 0),
            KeyEvent.VK_UNDEFINED);

        Action nearSightedViewAction = new NearSightedViewAction(this,
                                    menu3.localize("Near-sighted View", "NearSightedMode"));
        nearSightedViewAction.putValue("actionName", "nearSightedViewAction");
        nearSightedViewAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
        treeView.registerKeyboardAction(nearSightedViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0),
            KeyEvent.VK_UNDEFINED);

        Action toggleScrollModeAction = new ToggleScrollModeAction(this,
            menu3.localize("Toggle Scroll Mode with Keys", "ScrollMode"));
        toggleScrollModeAction.putValue("actionName", "toggleScrollModeAction");
        toggleScrollModeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0));
        treeView.registerKeyboardAction(toggleScrollModeAction, KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0),
            KeyEvent.VK_UNDEFINED);

        // Plain style (0) at 8 points, as in NodeMenu.
        menu.setFont(new java.awt.Font("MS UI Gothic", 0, 8));

        // Separators split the entries into groups: the three view modes, then the three display
        // toggles, then the scroll mode.
        addAction(overallViewAction);
        addAction(birdViewAction);
        addAction(nearSightedViewAction);
        menu.addSeparator();

        addAction(simpleAction);
        addAction(toggleLayoutAction);
        addAction(togglePerspectiveAction);
        menu.addSeparator();
        addAction(toggleScrollModeAction);
    }

    /**
     * Update action's states.
     */
    @Override
    public final void refresh(JComponent source) {
        // Each name must match one set in buildActions; the other four actions are left as they
        // are.
        Action toggleLayoutAction = findAction("toggleLayoutAction");
        Action toggleSimpleAction = findAction("toggleSimpleAction");
        Action togglePerspectiveAction = findAction("togglePersAction");

        // Enables these three unconditionally; nothing here ever disables them.
        toggleLayoutAction.setEnabled(true);
        toggleSimpleAction.setEnabled(true);
        togglePerspectiveAction.setEnabled(true);
    }
}
