/*
 * Empties the log area of the given DebugLogPanel when its button fires, writing to the panel's
 * package-visible logArea field directly.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearLogListener implements ActionListener {
    private DebugLogPanel panel;

    ClearLogListener(DebugLogPanel panel) {
    	this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.logArea.setText("");
    }
}
