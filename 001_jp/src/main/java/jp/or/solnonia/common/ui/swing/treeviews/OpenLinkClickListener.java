/*
 * Resets the toolbox and asks the tree view to open the link of the current target; treeView has
 * to be set before any click reaches this listener.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OpenLinkClickListener extends MouseAdapter {
    private MiniToolBox owner;

    OpenLinkClickListener(MiniToolBox owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        this.owner.treeView.resetMiniToolBox();
        this.owner.treeView.openLink(this.owner.target);
    }
}
