/*
 * Swing action that switches the tree view's window model between simple and detailed display via
 * ViewModeControl.toggleSimpleMode, reached through the owning ViewMenu's component.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [簡易/詳細表示] 逆 の処理 */
final class ToggleSimpleAction extends AbstractAction {
    private ViewMenu owner;
    ToggleSimpleAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Acts only while the tree view has active focus and its edit field is not visible.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }
        // Looks up the window and its model on each call rather than caching them.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.toggleSimpleMode();
    }
}
