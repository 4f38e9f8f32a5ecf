/*
 * Writes a log line each time the toolbox gains or loses focus; neither callback changes any
 * state.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.core.Logger;

final class ToolBoxFocusListener extends FocusAdapter {
    private MiniToolBox owner;

    ToolBoxFocusListener(MiniToolBox owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void focusLost(FocusEvent e) {
        Logger.log("MiniToolBox FocusLost.", 1);
    }

    @Override
    public final void focusGained(FocusEvent e) {
        Logger.log("MiniToolBox FocusGained.", 1);
    }
}
