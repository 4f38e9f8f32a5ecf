/*
 * View-menu action that calls togglePerspective on the preference value from
 * getCallback().getChildren(), doing nothing unless the tree view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.model.PreferenceValue;

/**
 * 「パースペクティブ設定」アクション.
 */
final class TogglePerspectiveAction extends AbstractAction {

    private ViewMenu owner;

    TogglePerspectiveAction(final ViewMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        // Skipped while the editor is visible, since ViewMenu binds this to the unmodified P key.
        if (owner.treeView.editor.isVisible()) {
            return;
        }

        PreferenceNode pnode = owner.treeView.getCallback();
        PreferenceValue pref = pnode.getChildren();
        pref.togglePerspective();
    }
}
