/*
 * Builds a panel with a read-only monospaced log area inside a scroll pane, plus a clear button,
 * and appends each printed message to that area.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import jp.or.solnonia.common.listener.Printer;

@SuppressWarnings("serial")
public final class DebugLogPanel extends JPanel implements Printer {
    private JTextPane textPane = null;
    private JTextArea textArea = null;

    public DebugLogPanel() {
        // With a null layout, the scroll pane and the button keep the absolute sizes and bounds
        // set below unless a caller installs a layout afterwards.
        this.setLayout(null);

        JScrollPane scrollPane = null;;

        scrollPane = new JScrollPane();
        scrollPane.setSize(500, 350);
        scrollPane.setAutoscrolls(true);
        add(scrollPane);

        logArea = new JTextArea();
        logArea.setFont(new Font("Monospaced", 0, 11));
        logArea.setLocation(0, 0);
        logArea.setText("test");
        logArea.setColumns(80);
        logArea.setRows(80);
        logArea.setEditable(false);
        scrollPane.setViewportView(logArea);

        JButton button = new JButton("クリア");
        button.addActionListener(new ClearLogListener(this));
        button.setBounds(225, 367, 93, 23);
        add(button);

        this.setSize(500, 400);
        this.invalidate();
    }

    /**
     * Package-visible so that ClearLogListener can empty it.
     */
    JTextArea logArea;
    public final void print(String message) {
        // Appends the message exactly as given and adds no newline, so callers must include their
        // own line breaks.
        this.logArea.append(message);
    }
}
