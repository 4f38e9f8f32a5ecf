/*
 * Logs the toolbox's component events: hidden, shown, resized, and moved. The moved entry includes
 * the new x,y position, read through the owner's self reference. No state is changed, so these
 * callbacks only trace when fadeTo and setLocation show, hide or move the panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.core.Logger;

final class ToolBoxComponentListener extends ComponentAdapter {
    private MiniToolBox owner;

    ToolBoxComponentListener(MiniToolBox owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void componentHidden(ComponentEvent e) {
        Logger.log("MiniToolBox ComponentHidden.", 1);
    }

    @Override
    public final void componentShown(ComponentEvent e) {
        Logger.log("MiniToolBox ComponentShown.", 1);
    }

    @Override
    public final void componentMoved(ComponentEvent e) {
        Logger.log("MiniToolBox ComponentMoved." + owner.self.getLocation().x
                + "," + owner.self.getLocation().y, 1);
    }

    @Override
    public final void componentResized(ComponentEvent e) {
        Logger.log("MiniToolBox ComponentResized.", 1);
    }

}
