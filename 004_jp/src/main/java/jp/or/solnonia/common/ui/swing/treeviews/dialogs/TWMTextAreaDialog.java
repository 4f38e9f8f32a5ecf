/*
 * Dialog showing text in a wrapped, read-only text area inside a scroll pane, with copy and close
 * buttons below. Callers set the content with setText and can allow editing or hide the copy
 * button; CopyActionListener and CloseActionListener act on the dialog, and key presses on both
 * the dialog and the text area go to SwingDialogUtil.handleEscape through the self field.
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

/**
 * テキストエリアを表示するダイアログです.
 *
 */
public class TWMTextAreaDialog extends JDialog {

	private static final long serialVersionUID = 7022238122315590498L;
	/**
	 * Kept as a field so hideCopyButton can reach it after construction; its label is replaced by
	 * the localized text at the end of the constructor.
	 */
	private final JButton copyButton = new JButton("内容のコピー");
	JTextArea textArea = new JTextArea();
	/**
	 * Final reference to this dialog for the key adapters.
	 */
	final TWMTextAreaDialog self = this;
	private JScrollPane scrollPane = null;
	private TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main");


	/**
	 * テキストエリアを持つダイアログを新規作成します.
	 */
	public TWMTextAreaDialog() {
		// Covers key presses while the dialog window itself has focus.
		addKeyListener(new DialogKeyAdapter(this));
		setSize(480, 320);
		setPreferredSize(new Dimension(480, 320));
		setIconImage(AppIconProvider.getAppIcon());
		getContentPane().setLayout(new BorderLayout(0, 0));
		{
			copyButton.addActionListener(new CopyActionListener(this));
			copyButton.setHorizontalAlignment(SwingConstants.LEADING);
		}
		
		// ダイアログのフォントサイズを変更する
		textArea.setFont( (UIManager.getFont("TextField.font")).deriveFont((float) AppEnvironment.getFontSize()) );
		scrollPane = new JScrollPane(textArea);
		// Both bars always show, so the layout does not shift as the text grows or shrinks.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
			textArea.setWrapStyleWord(true);
			textArea.setEditable(false);
			textArea.setLineWrap(true);
			// Tabs count as two columns.
			textArea.setTabSize(2);
			// The text area needs its own listener because key events go to the focused component,
			// which is usually the text area rather than the dialog.
			textArea.addKeyListener(new TextAreaKeyAdapter(this));
		
		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPane.add(copyButton);
		
		buttonPane.add(Box.createHorizontalStrut(20));
		
		JButton closeButton = new JButton("閉じる");
		closeButton.addActionListener(new CloseActionListener(this));
		closeButton.setHorizontalAlignment(SwingConstants.TRAILING);
		buttonPane.add(closeButton);
		// The Japanese strings passed first to localize match the labels the buttons were created
		// with.
		copyButton.setText(messageShell.localize("内容のコピー", "Dialogs/TextAreaDialog/BtnCopy"));
		closeButton.setText(messageShell.localize("閉じる", "Dialogs/TextAreaDialog/BtnClose"));

	}
	
	/**
	 * ダイアログに表示するテキストを変更します.
	 *
	 * @param text 表示するテキスト
	 */
	public final void setText(String text) {
		
		textArea.setText(text);
		// Caret reset to 0 so the view starts at the top of the new text rather than where the
		// caret was.
		textArea.setCaretPosition(0);
		
	}
	
	/**
	 * テキストエリアの編集可否を変更します.
	 *
	 * @param editable 編集可能とする場合 true
	 */
	public final void setEditable(boolean editable) {
		textArea.setEditable(editable);
	}
	
	/**
	 *  ダイアログのタイトルを変更します.
	 *
	 * @param title ダイアログのタイトルとする文字列 
	 */
	@Override
	public void setTitle(String title) {	
		super.setTitle(title);
	}
	
	/**
	 * コピーボタンを隠します.
	 *
	 * @param idHide 使用されません
	 */
	public final void hideCopyButton(boolean idHide) {
		copyButton.setVisible(false);
	}
	
	

}
