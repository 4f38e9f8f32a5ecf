/*
 * Swing action that toggles the layout of the tree view's window model via
 * ViewModeControl.toggleLayout, reached through the owning ViewMenu's component.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [レイアウト] の処理 */
final class ToggleLayoutAction extends AbstractAction {
    private ViewMenu owner;
    ToggleLayoutAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // No effect unless the tree view is the active focus and its edit field is hidden.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }

        // The window callback and its model are looked up fresh on each invocation.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.toggleLayout();
    }
}
