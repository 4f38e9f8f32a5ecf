/*
 * Turns tree view interaction off while the inline editor holds focus and back on when focus
 * leaves, logging each transition at debug level 1. clearSelection also turns interaction back on
 * when it commits.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class InlineEditFocusListener extends FocusAdapter {
    private NodeInlineEditor owner;

    InlineEditFocusListener(NodeInlineEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void focusLost(FocusEvent e) {
        this.owner.treeView.setInteractive(true);
        AppEnvironment.logDebug("Focus Lost.", 1);
    }

    @Override
    public final void focusGained(FocusEvent e) {
        this.owner.treeView.setInteractive(false);
        AppEnvironment.logDebug("Focus Gained.", 1);
    }
}
