/*
 * View-menu action that switches the tree view to near-sighted view through
 * getCallback().getChildren(), doing nothing unless the tree view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.model.PreferenceValue;

/**
 * 「近視視アクション」.
 */
final class NearSightedViewAction extends AbstractAction {

    private ViewMenu owner;

    NearSightedViewAction(final ViewMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        // Skipped while the editor is visible, since ViewMenu binds this to the unmodified N key.
        if (owner.treeView.editor.isVisible()) {
            return;
        }

        PreferenceNode pnode = owner.treeView.getCallback();
        PreferenceValue pref = pnode.getChildren();
        pref.setNearSightedView();
    }
}
