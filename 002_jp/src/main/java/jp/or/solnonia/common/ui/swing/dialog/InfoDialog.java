/*
 * Shows HTML in a read-only pane beside an icon and a don't-show-again checkbox, with Ok, No and
 * Cancel buttons below, in a dialog that is always modal and centred. setMode picks which buttons
 * show, showText loads the content, and bindPreference names where Ok records the checkbox.
 * Separate listener classes handle the buttons and links and read this dialog's package-private
 * fields. Each button hides the dialog, which releases a caller blocked in setVisible(true).
 */
package jp.or.solnonia.common.ui.swing.dialog;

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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.preferences.PreferenceNode;

/**
 * 情報表示用のダイアログ。
 */
public class InfoDialog extends JDialog {
	/**
	 * Both lookups run as field initializers, so the UI settings and language set must exist
	 * before any InfoDialog is constructed.
	 */
	private LangEntry commonWords = AppEnvironment.getUiSettings().getLangSet().getEntry("Common/Words");
	private LangEntry dialogWords = AppEnvironment.getUiSettings().getLangSet().getEntry("Main/Dialogs/Words");

	private final JPanel contentPanel = new JPanel();
	private DialogMode mode = DialogMode.CloseOnlyMode;

	// preference に対する選択関係
	String prefKey = null;
	/**
	 * This field, prefKey, prefStartDir and dontShowAgainBox are package-private because
	 * SaveChoiceListener reads them directly; it saves only when both this and prefKey are
	 * non-null.
	 */
	PreferenceNode preferences = null;
	// Details(Text)
	private JTextArea textArea = null;
	// Scroll-Bar-Pane
	private JScrollPane scrollPane = null;
	// HTML
	private JEditorPane editorPane = null;
	
	String prefStartDir = null;

	/**
	 * ダイアログのメインテキストを表示する。
	 * @param value 任意のテキスト
	 */
	public final void showText(String value) {
		editorPane.setText(value);
		// Both the scroll position and the caret go back to the top, so new text does not open at
		// the old position.
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
		editorPane.setCaretPosition(0);
	}

	/**
	 * 選択結果を保存する Preference とキーを渡す。
	 * @param prefs 参照する Preference
	 * @param key リンクする Preference の特定 Key
	 */
	public final void bindPreference(PreferenceNode prefs, String key) {
		this.preferences = prefs;
		// prefs must not be null; its start directory is captured now so the Ok listener can
		// return to it before writing.
		this.prefStartDir = this.preferences.getStartDirectory();
		AppEnvironment.logDebugAt("PrefStartDir: " + this.prefStartDir, 1);
		this.prefKey = key;
	}

	/**
	 * ペインの使用ボタンに合わせたモード
	 * @param dialogMode モード
	 */
	public final void setMode(DialogMode dialogMode) {
		mode = dialogMode;
		String text = dialogWords.localize("閉じる", "Close");
		// The constructor never calls this, so all three buttons stay visible until it is called,
		// even though mode starts as CloseOnlyMode. Choosing another mode later puts the Ok label
		// back.
		switch (mode) {
		case CloseOnlyMode:
				okButton.setText(text);
				noButton.setVisible(false);
				cancelButton.setVisible(false);
			break;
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
		}
	}

	/**
	 * <p>内容ペインを構築する。</p>
	 */
	public InfoDialog() {
		commonWords.localize("情報", "Information");
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				InfoDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		// setVisible recentres the dialog, so only the 586 by 300 size given here is kept.
		setBounds(100, 100, 586, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

		URL url;
		JLabel imageLabel = new JLabel("");
		if ((url = InfoDialog.class.getResource("/javax/swing/plaf/metal/icons/Inform.gif")) != null) {
			imageLabel.setIcon(new ImageIcon(url));
		}
		contentPanel.add(imageLabel);

		String name = dialogWords.localize("今後表示しない", "DontShowAgain");
		dontShowAgainBox = new JCheckBox(name);
		dontShowAgainBox.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		contentPanel.add(dontShowAgainBox);

		editorPane = new JEditorPane();
		editorPane.setAutoscrolls(false);
		editorPane.setBackground(Color.WHITE);
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
		// charset が設定されていても優先しない
		doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		File homeFile = new File(AppEnvironment.getSystemHome() + "docs");
		try {
			// ベースを設定するだけで相対パスのリソース(CSS/JS/画像/子ページ)が問題なく
			// ロードされるようになる
			URL url2 = new URL("file:" + homeFile.getAbsolutePath() + "/");
			doc.setBase(url2);
		} catch (MalformedURLException mxe) {
			AppEnvironment.logDebugAt(mxe.getLocalizedMessage(), 1);
		}
		editorPane.setOpaque(false);
		editorPane.addHyperlinkListener(new HyperlinkHandler(this));
		scrollPane = new JScrollPane(editorPane);
		contentPanel.add(scrollPane);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		okButton = new JButton("Ok");
		okButton.addActionListener(new SaveChoiceListener(this));
		okButton.setActionCommand("Ok");
		buttonPane.add(okButton);
		// Pressing Enter triggers Ok, which also saves the checkbox choice when a preference is
		// bound.
		getRootPane().setDefaultButton(okButton);
		noButton = new JButton("No");
		noButton.addActionListener(new DismissListener(this));
		noButton.setActionCommand("No");
		buttonPane.add(noButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}

	// 3つのボタン
	private JButton okButton = null;
	/**
	 * These null initializers run before the constructor body despite their position, so the
	 * buttons the constructor assigns are not overwritten.
	 */
	private JButton noButton = null;
	private JButton cancelButton = null;
	// 以下の選択によるアクション
	JCheckBox dontShowAgainBox = null;

	@Override
	public void setVisible(boolean b) {
		// 常にモーダルなので自動でセットする
		this.setModal(true);

		// Center
		this.setLocationRelativeTo(null);
		// Modality is set before super.setVisible, so showing blocks the caller until a button
		// hides the dialog; the null argument above centres it on the screen.
		super.setVisible(b);
	}
	
}
