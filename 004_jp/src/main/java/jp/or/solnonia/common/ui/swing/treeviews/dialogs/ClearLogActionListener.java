/*
 * Empties the whole text area of a DebugLogPanel when its clear button is pressed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearLogActionListener implements ActionListener {
    private DebugLogPanel panel;
    ClearLogActionListener(DebugLogPanel panel) {

    this.panel=panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	// Setting an empty string drops all appended log text at once.
	panel.logArea.setText("");
    }
}
