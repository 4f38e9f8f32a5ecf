/*
 * Swing action that steps the tree view's window model through its perspective settings via
 * ViewModeControl.cyclePerspective, reached through the owning ViewMenu's component.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [パース] の処理 */
final class TogglePerspectiveAction extends AbstractAction {
    private ViewMenu owner;
    TogglePerspectiveAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Skipped unless the tree view has active focus and its edit field is not visible.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }

        // The ViewModeControl comes from the window callback at call time, so each press acts on
        // the current model.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.cyclePerspective();
    }
}
