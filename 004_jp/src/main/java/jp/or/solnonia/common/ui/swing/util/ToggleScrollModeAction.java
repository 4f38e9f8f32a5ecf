/*
 * Swing action that toggles smart scrolling in the tree view's window model via
 * ViewModeControl.toggleSmartScroll, reached through the owning ViewMenu's component.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [スクロールモード] の処理 */
final class ToggleScrollModeAction extends AbstractAction {
    private ViewMenu owner;
    ToggleScrollModeAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Returns early unless the tree view holds active focus and its edit field is hidden.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }

        // Both the window and its ViewModeControl are fetched anew on every invocation.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.toggleSmartScroll();
    }
}
