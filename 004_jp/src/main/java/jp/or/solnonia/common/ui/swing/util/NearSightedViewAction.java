/*
 * Swing action that switches the tree view's window model to near-sighted mode through
 * ViewModeControl.setNearSightedMode, reached via the owning ViewMenu's component.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [近景] の処理 */
final class NearSightedViewAction extends AbstractAction {
    private ViewMenu owner;
    NearSightedViewAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Both guards must pass: the tree view must have active focus, and its edit field must be
        // hidden; otherwise the action is ignored.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }

        // The window callback's model is looked up again on each invocation.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.setNearSightedMode();
    }
}
