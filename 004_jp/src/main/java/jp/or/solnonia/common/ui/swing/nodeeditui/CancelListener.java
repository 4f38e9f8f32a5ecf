/*
 * Hides the update-check dialog without writing anything to the node; the next updateFromElement
 * reloads the controls from the node's attributes.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
    private UpdateCheckDialog owner;

    CancelListener(UpdateCheckDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.self.setVisible(false);
    }
}
