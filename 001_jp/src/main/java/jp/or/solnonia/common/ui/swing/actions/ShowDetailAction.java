/*
 * Calls the tree view's showMiniMenu with the last focused node when the view is focused or
 * active. NodeMenu binds it to plain D and menu-shortcut H, and refresh disables it during
 * multiple selection.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 「詳細表示」アクション.
 */
final class ShowDetailAction extends AbstractAction {

    private static final long serialVersionUID = 6608009700443082558L;
    private NodeMenu owner;

    ShowDetailAction(final NodeMenu owner, final String actionName) {
        super(actionName);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (!owner.treeView.isFocusedOrActive()) {
            return;
        }

        owner.treeView.showMiniMenu(owner.treeView.getLastFocusedNode());
    }
}
