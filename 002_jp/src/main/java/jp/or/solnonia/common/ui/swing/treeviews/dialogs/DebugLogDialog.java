/*
 * Hosts one DebugLogPanel in a window and forwards every Printer message to it, so callers can log
 * into a dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.BoxLayout;
import javax.swing.JDialog;

import jp.or.solnonia.common.listener.Printer;

@SuppressWarnings("serial")
public final class DebugLogDialog extends JDialog implements Printer {
    private DebugLogPanel logPanel = null;
    public DebugLogDialog() {
        super();
        this.setTitle("デバッグログ");
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(),
                                                      BoxLayout.X_AXIS));
        logPanel = new DebugLogPanel();
        this.getContentPane().add(logPanel);
        // This replaces the null layout that the panel's own constructor installed, after the
        // panel has been added to the content pane.
        logPanel.setLayout(new BoxLayout(logPanel, BoxLayout.X_AXIS));
        this.setSize(602, 475);
        this.invalidate();
    }

    public final void print(String message) {
        logPanel.print(message);
    }
}
