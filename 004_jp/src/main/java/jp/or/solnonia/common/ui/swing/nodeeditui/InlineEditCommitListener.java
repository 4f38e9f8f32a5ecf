/*
 * Commits the inline edit when the text field fires its action event, which a JTextField does on
 * Enter; clearSelection writes the name and hides the field.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InlineEditCommitListener implements ActionListener {
    private NodeInlineEditor owner;

    InlineEditCommitListener(NodeInlineEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.clearSelection();
    }
}
