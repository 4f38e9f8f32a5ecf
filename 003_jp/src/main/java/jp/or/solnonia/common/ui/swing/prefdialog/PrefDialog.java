/*
 * Builds a modal message dialog with an information icon, a dontShowAgain check box and a
 * read-only HTML pane in a row, and Ok, No and Cancel buttons below. Callers fill the pane with
 * setContent, pick the visible buttons with setMode and, to keep the answer, pass a PreferenceNode
 * and id to setPreference before showing it. The button listeners read the package-private fields
 * mode, prefId, prefNode, prefDir, dontShowAgainEnabled and dontShowAgainBox when clicked.
 */
package jp.or.solnonia.common.ui.swing.prefdialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLDocument;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.pref.PreferenceNode;

/**
 * 設定ダイアログ : 「はい」「いいえ」「キャンセル」ボタンがついたタイプ
 */
public class PrefDialog extends JDialog {
	/**
	 * Both bundles are looked up as field initializers, before the constructor body, so AppEnv's
	 * UI resources must already be available.
	 */
	private MessageBundle commonWords = AppEnv.getUiResources().getMessageCatalog().getBundle("Common/Words");
	private MessageBundle dialogWords =
			AppEnv.getUiResources().getMessageCatalog().getBundle("Main/Dialogs/Words");

	private final JPanel centerPanel = new JPanel();
	
	DialogMode mode = DialogMode.CloseOnlyMode;

	/** 設定情報を管理するID */
	String prefId = null;
	PreferenceNode prefNode = null;
	
	private JTextArea textArea = null;
	private JScrollPane scrollPane = null;
	private JEditorPane editorPane = null;
	
	/** 保存ファイル開始ディレクトリ */
	String prefDir = null;
	
	/**
	 * Same object as this; the listeners reach mode, dontShowAgainEnabled and dontShowAgainBox
	 * through it.
	 */
	PrefDialog self = this;
	
	/** 今後表示しない機能を有効にするならtrue */
	boolean dontShowAgainEnabled = true;
	
	private JButton okButton = null;
	private JButton noButton = null;
	private JButton cancelButton = null;

	JCheckBox dontShowAgainBox = null;

	/**
	 * 設定ダイアログの内容部分を設定する
	 * 
	 * @param content
	 *            　設定ダイアログの内容部分（html）
	 *            <p>
	 *            下記のように記述すること
	 *            </p>
	 *            <p>
	 *            &lt;html&gt;&lt;body&gt; --タグ付を含める &lt;a href="readme.txt":
	 *            --リンクの場合はhrefを付ける &lt;img src="entrust070827.jpg" /&gt;
	 *            --imgを載せる &lt;/body&gt;&lt;/html&gt; --タグ付を含める
	 *            </p>
	 */
	public final void setContent(final String content) {
		// Resetting the viewport and putting the caret at 0 both keep new content shown from its
		// top-left.
		editorPane.setText(content);
		// スクロールさせる
		scrollPane.getViewport().setViewPosition(new Point(0,0));

		// スクロールバーを左上に移動させる
		editorPane.setCaretPosition(0);
	}

	/**
	 * 各ダイアログの設定を保存するための参照ポインタを保持する
	 * 
	 * @param node
	 *            設定ポインタ
	 * @param id
	 *            設定情報を管理するID
	 */
	public final synchronized void setPreference(final PreferenceNode node,
			final String id) {
		// node must be non-null, since its start directory is read at once; the listeners later
		// switch the node back to this saved directory before writing.
		prefNode = node;
		
		prefDir = prefNode.getStartDirectory();
		AppEnv.logAtLevel("PrefStartDir: " + prefDir, 1);

		prefId = id;
	}

	public final void setMode(final DialogMode mode_) {
		mode = mode_;

		String close = dialogWords.getWord("閉じる", "Close");
		
		// Both Ok modes label the first button "Ok"; CloseOnlyMode shows only that button,
		// labelled with the localized close word.
		switch (mode) {
		case OkCancelMode:
			okButton.setText("Ok");
			noButton.setVisible(false);
			cancelButton.setVisible(true);
			break;
		case YesNoCancelMode:
			okButton.setText("Ok");
			noButton.setVisible(true);
			cancelButton.setVisible(true);
			break;
		case CloseOnlyMode:
			okButton.setText(close);
			noButton.setVisible(false);
			cancelButton.setVisible(false);
			break;
		}
	}

	/**
	 * Create the dialog.
	 */
	public PrefDialog() {
		commonWords.getWord("情報", "Information");

		setIconImage(Toolkit.getDefaultToolkit().getImage(PrefDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));

		setBounds(100, 100, 586, 300);
		getContentPane().setLayout(new BorderLayout());
		centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		{
			JLabel informLabel = new JLabel("");
			URL url = null;
			// If this look-and-feel resource is absent, the label stays without an icon.
			if ((url = PrefDialog.class.getResource("/javax/swing/plaf/metal/icons/Inform.gif")) != null) {
			    informLabel.setIcon(new ImageIcon(url));
			}

			centerPanel.add(informLabel);
		}

		{
			dontShowAgainBox = new JCheckBox(dialogWords.getWord("今後表示しない",
					"DontShowAgain"));

			Font defaultFont = new Font("MS UI Gothic", Font.PLAIN, 14);
			dontShowAgainBox.setFont(defaultFont);
			centerPanel.add(dontShowAgainBox);
		}

		{
			editorPane = new JEditorPane();
			editorPane.setAutoscrolls(false);
			editorPane.setBackground(Color.WHITE);
			editorPane.setEditable(false);
			editorPane.setContentType("text/html");

			HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
			// Makes the HTML document ignore a charset meta tag in content passed to setContent
			// instead of failing on it.
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			// docsをベースURLとする
			File docsDir = new File(AppEnv.getAppDataHome() + "docs");
			try {
			    // Relative href and src values resolve against the docs directory, so
			    // href="readme.txt" reaches HyperlinkHandler as a file: URL under docs; a
			    // malformed URL is only logged and no base is set.
			    URL baseURL = new URL("file:" + docsDir.getAbsolutePath() + "/");
			    doc.setBase(baseURL);
			} catch (final MalformedURLException me) {
			    AppEnv.logAtLevel(me.getLocalizedMessage(), 1);
			}
			
			editorPane.setOpaque(false);
			editorPane.addHyperlinkListener(new HyperlinkHandler(this));

			scrollPane = new JScrollPane(editorPane);

			{
				centerPanel.add(scrollPane);
			}
		}

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);

			{
				okButton = new JButton("Ok");
				// Each listener keeps this dialog and reads its fields only when clicked, so
				// setMode and setPreference may come after construction.
				okButton.addActionListener (new OkListener(this));
				okButton.setActionCommand("Ok");
				{
					buttonPane.add(okButton);
					// Pressing Enter in the dialog fires the Ok button.
					getRootPane().setDefaultButton(okButton);
				}
			}
			{
				noButton = new JButton("No");
			    noButton.addActionListener(new NoListener(this));
				noButton.setActionCommand("No");
				{
					buttonPane.add(noButton);
				}
			}
			{
				cancelButton = new JButton("Cancel");
				cancelButton.addActionListener (new CancelListener(this));
				cancelButton.setActionCommand("Cancel");
				{
					buttonPane.add(cancelButton);
				}
			}
		}
	}

	@Override
	public void setVisible(final boolean b) {
		// Each call makes the dialog modal and centers it on screen, so setVisible(true) blocks
		// the caller until a listener hides it.
		setModal(true);
		setLocationRelativeTo(null);
		super.setVisible(b);
	}

	/**
	 * 「今後表示しない」チェックボックスを非表示にする
	 * @param flag
	 */
	public final void hideDontShowAgain(final boolean flag) {
		// With dontShowAgainEnabled false, OkListener and NoListener no longer write the
		// dontShowAgain value.
		dontShowAgainBox.setVisible(false);
		dontShowAgainEnabled = false;
	}
}
