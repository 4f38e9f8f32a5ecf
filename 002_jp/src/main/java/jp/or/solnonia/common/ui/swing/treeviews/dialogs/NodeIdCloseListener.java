/*
 * Hides the select-node-by-id dialog through its self reference when the close action fires; the
 * dialog is hidden, not disposed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NodeIdCloseListener implements ActionListener {
    private TWMSelectNodeByIdDialog dialog;

    NodeIdCloseListener(TWMSelectNodeByIdDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        dialog.self.setVisible(false);
    }
}
