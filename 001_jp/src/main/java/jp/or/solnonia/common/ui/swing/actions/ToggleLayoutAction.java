/*
 * View-menu action that calls toggleLayout on the preference value from
 * getCallback().getChildren(), doing nothing unless the tree view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.model.PreferenceValue;

/**
 * 「レイアウト切り替え」アクション.
 */
final class ToggleLayoutAction extends AbstractAction {

    private ViewMenu owner;

    ToggleLayoutAction(final ViewMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        // Skipped while the editor is visible, since ViewMenu binds this to the unmodified L key.
        if (owner.treeView.editor.isVisible()) {
            return;
        }

        PreferenceNode pnode = owner.treeView.getCallback();
        PreferenceValue pref = pnode.getChildren();
        pref.toggleLayout();
    }
}
