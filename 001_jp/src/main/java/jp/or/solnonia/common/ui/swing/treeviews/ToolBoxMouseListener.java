/*
 * Tracks whether the pointer is over the toolbox by setting the owner's public hovered flag on
 * enter and clearing it on exit, logging each event. Exit leaves the flag false whether or not an
 * enter was seen first.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.Logger;

final class ToolBoxMouseListener extends MouseAdapter {
    private MiniToolBox owner;

    ToolBoxMouseListener(MiniToolBox owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {

        Logger.log("MiniToolBox MouseEntered.", 1);
        this.owner.self.hovered = true;
    }

    @Override
    public final void mouseExited(MouseEvent e) {

        Logger.log("MiniToolBox MouseExited.", 1);
        if (this.owner.self.hovered == true) {
            this.owner.self.hovered = false;
        }
    }
}
