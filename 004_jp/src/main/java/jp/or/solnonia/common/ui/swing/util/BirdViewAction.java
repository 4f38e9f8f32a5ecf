/*
 * Swing action that puts the view model into bird view mode by calling setBirdViewMode on the
 * ViewModeControl of the owning ViewMenu's tree view window.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;

/** [表示] [鳥瞰] の処理 */
final class BirdViewAction extends AbstractAction {
    private ViewMenu owner;
    BirdViewAction(ViewMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Returns without effect unless the tree view has active focus and its edit field is not
        // visible.
        if(!owner.component.isActiveFocus()) return;
        if (owner.component.editField.isVisible()) {
            return;
        }

        // The ViewModeControl is fetched from the window callback on every call rather than held.
        TWMUIWindowIntf win = owner.component.getWindowCallback();

        ViewModeControl vmc = win.getModel();
        vmc.setBirdViewMode();
    }
}
