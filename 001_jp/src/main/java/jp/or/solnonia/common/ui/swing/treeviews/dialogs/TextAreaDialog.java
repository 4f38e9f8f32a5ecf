/*
 * Shows read-only, word-wrapped text in a pane whose scroll bars are always shown. Below it sits a
 * centred row with a copy button and a close button, whose listeners receive this dialog. showText
 * replaces the text and scrolls to the top, and hideCopyButton removes the copy option. Button
 * captions start as built-in text and are then replaced by lookups in the /Main bundle.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

/**
 * テキストエリアとコピーボタンを備えた小さなダイアログです。
 */
public final class TextAreaDialog extends JDialog {
	private final JButton copyButton = new JButton("内容のコピー");

	JTextArea textArea = new JTextArea();

	final TextAreaDialog dialog = this;

	private JScrollPane scrollPane = null;

	private boolean copyEnabled = true;

	private MessageBundle labels = Logger.getInstance().getResources()
		.getBundle("/Main");

	public TextAreaDialog() {
		addKeyListener(new TextAreaDialogKeyListener(this));

		// Setting the preferred size as well keeps the dialog at 480 by 320 if it is later packed.
		setSize(480, 320);
		setPreferredSize(new Dimension(480, 320));

		setIconImage(DrawingUtils.getLogoImage());
		getContentPane().setLayout(new BorderLayout(0, 0));

		copyButton.addActionListener(new CopyTextAction(this));
		copyButton.setHorizontalAlignment(SwingConstants.LEADING);

		// Uses the look and feel's text field font, so the text matches the text fields.
		textArea.setFont(UIManager.getFont("TextField.font"));

		scrollPane = new JScrollPane(textArea);
		scrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		getContentPane().add(scrollPane, BorderLayout.CENTER);

		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		// Tabs expand to two columns.
		textArea.setTabSize(2);
		textArea.addKeyListener(new TextAreaKeyListener(this));

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);

		FlowLayout buttonPanelLayout = new FlowLayout(FlowLayout.CENTER,
				5, 5);
		panel.setLayout(buttonPanelLayout);

		panel.add(copyButton);
		// Leaves a 20-pixel gap between the copy and close buttons.
		panel.add(Box.createHorizontalStrut(20));

		final JButton closeButton = new JButton("閉じる");
		closeButton.addActionListener(new TextAreaDialogCloseAction(this));
		closeButton.setHorizontalAlignment(SwingConstants.TRAILING);

		panel.add(closeButton);


		copyButton.setText(labels.getText("内容のコピー",
			"Dialogs/TextAreaDialog/BtnCopy")); //$NON-NLS-1$

		closeButton.setText(labels.getText("閉じる",
			"Dialogs/TextAreaDialog/BtnClose")); //$NON-NLS-1$
	}

	public final void showText(String text) {
		textArea.setText(text);
		// Moves the caret to the start, so the view opens at the first line rather than after the
		// new text.
		textArea.setCaretPosition(0);
	}

	@Override
	public final void setTitle(String title) {
		super.setTitle(title);
	}

	/**
	 * 内容コピーボタンを隠します。
	 */

	public final void hideCopyButton(boolean bb) {
		// Clears copyEnabled and hides the button; FlowLayout then leaves no space for it.
		copyEnabled = false;
		copyButton.setVisible(false);
	}
}
