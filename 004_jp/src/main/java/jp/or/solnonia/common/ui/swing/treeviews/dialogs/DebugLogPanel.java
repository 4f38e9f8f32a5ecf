/*
 * Panel with a read-only, scrolling monospaced text area and a clear button; text passed to accept
 * is appended to the area, and ClearLogActionListener empties it through the package-visible
 * logArea field.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.or.solnonia.common.system.callback.StringConsumer;

/**
 *
 *ログを表示するパネル.
 *
 *
 * 
 */
public final class DebugLogPanel extends JPanel implements StringConsumer {
	/**
	 * Package-visible so ClearLogActionListener can reach it.
	 */
	JTextArea logArea;
	/**
	 * Create the panel.
	 */
	public DebugLogPanel() {
		// With a null layout each child is placed only by its own size and bounds, so the scroll
		// pane needs setSize and the button setBounds to appear at all.
		setLayout(null);
		
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setSize(500, 350);
			scrollPane.setAutoscrolls(true);
			add(scrollPane);
			{
				logArea = new JTextArea();
				logArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
				logArea.setLocation(0, 0);
				logArea.setText("test");
				logArea.setColumns(80);
				logArea.setRows(80);
				// Read-only for the user only; append in accept still changes the text.
				logArea.setEditable(false);
				scrollPane.setViewportView(logArea);
			}
		}
		{
			JButton clearButton = new JButton("クリア");
			clearButton.addActionListener(new ClearLogActionListener(this));
			// The button sits below the 350-pixel-high scroll pane, inside the 400-pixel panel
			// height.
			clearButton.setBounds(225, 367, 93, 23);
			add(clearButton);
		}

		setSize(500,400);
		
		invalidate();
	}
	
	
	@Override
	public final void accept(String obj) {
		this.logArea.append(obj);
	}

}
