/*
 * Shows the inline editor whenever the mouse leaves it; through NodeInlineEditor.setVisible, this
 * also stops tree animation and requests focus for the field.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class InlineEditMouseListener extends MouseAdapter {
    private NodeInlineEditor owner;

    InlineEditMouseListener(NodeInlineEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        this.owner.self.setVisible(true);
        AppEnvironment.logDebug("Mouse exit..", 1);
    }
}
