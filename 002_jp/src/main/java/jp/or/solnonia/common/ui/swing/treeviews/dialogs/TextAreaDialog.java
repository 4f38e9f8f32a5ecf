/*
 * A read-only text viewer dialog: showText fills a word-wrapped area inside a scroll pane, and a
 * bottom row holds a button that copies the whole text and a button that closes the window. Key
 * listeners on both the dialog and the text area pass key presses to UiUtils.handleEscape. Button
 * captions start as Japanese literals and are then replaced with localized text from the /Main
 * resource entry.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;

@SuppressWarnings("serial")
public final class TextAreaDialog extends JDialog {
    private final JButton copyButton = new JButton("内容のコピー");

    /**
     * Package-visible so that CopyToClipboardListener can read the text from it.
     */
    JTextArea textArea = new JTextArea();

    /**
     * Lets the listener classes pass the dialog itself to UiUtils.handleEscape.
     */
    final TextAreaDialog self = this;

    private JScrollPane scrollPane = null;

	private boolean copyVisible = true;


    private LangEntry messages =
            AppEnvironment.getUiSettings().getLangResources().getEntry("/Main");

    public TextAreaDialog() {
        addKeyListener(new TextAreaDialogKeyAdapter(this));

        setSize(480, 320);
        setPreferredSize(new Dimension(480, 320));
        
        this.setIconImage(IconRegistry.getAppIcon());

        getContentPane().setLayout(new BorderLayout(0, 0));

        copyButton.addActionListener(new CopyToClipboardListener(this));
        copyButton.setHorizontalAlignment(SwingConstants.LEADING);

        // Uses the look-and-feel's text field font rather than the text area's default font.
        textArea.setFont(UIManager.getFont("TextField.font"));

        scrollPane = new JScrollPane(textArea);
        // Both scroll bars are always shown, even when the text fits.
        scrollPane.setVerticalScrollBarPolicy(
        	ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(
        	ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setTabSize(2);
        
        // A second listener is needed on the text area because key events go to the focused
        // component, which is usually the text area rather than the dialog.
        textArea.addKeyListener(new TextAreaKeyAdapter(this));

        /*
           以下、ボタンエリア関連
        */
        
        JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.SOUTH);
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        panel.add(copyButton);

        Component verticalStrut = Box.createHorizontalStrut(20);
        panel.add(verticalStrut);

        JButton buttonClose = new JButton("閉じる");
        buttonClose.addActionListener(new TextAreaCloseListener(this));
        buttonClose.setHorizontalAlignment(SwingConstants.TRAILING);
        panel.add(buttonClose);

        /*
           以下、多言語化に伴う各コンポーネントの翻訳設定
        */
        copyButton.setText(messages.localize("内容のコピー", "Dialogs/TextAreaDialog/BtnCopy"));
        buttonClose.setText(messages.localize("閉じる", "Dialogs/TextAreaDialog/BtnClose"));
        /*
           多言語化設定ここまで
        */
    }

    /**
     * Replaces all of the text and moves the caret to 0, so the view opens at the first line.
     */
    public final void showText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    @Override
	public final void setTitle(String text) {
        super.setTitle(text);
    }


	/**
	 * Hides the copy button and sets copyVisible to false; nothing in this class shows the button
	 * again.
	 */
	public final void disableCopy(boolean bFlag) {
		this.copyVisible = false;
		this.copyButton.setVisible(false);
	}
}
