/*
 * Swing action that switches the tree view's window model into perspective mode via
 * ViewModeControl.setPerspectiveMode, reached through the owning ViewMenu's component.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [全体概要] の処理 */
final class OverallViewAction extends AbstractAction {
    private ViewMenu owner;
    OverallViewAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Ignored unless the tree view holds active focus and its edit field is not showing.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }

        // Model lookup goes through the window callback every time the action fires, so no
        // reference is kept.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.setPerspectiveMode();
    }
}
