/*
 * Keeps the dependent options in step with the update-check box: the manual-sync box always
 * follows it, and the folder-content box follows it only when updateFromElement found the link to
 * be a directory.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AutoSyncToggleListener implements ActionListener {
    private UpdateCheckDialog owner;

    AutoSyncToggleListener(UpdateCheckDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (this.owner.linkValid) {
            this.owner.searchDescendantsBox.setEnabled(this.owner.updateCheckBox.isSelected());
        }

        this.owner.syncManuallyBox.setEnabled(this.owner.updateCheckBox.isSelected());
    }
}
