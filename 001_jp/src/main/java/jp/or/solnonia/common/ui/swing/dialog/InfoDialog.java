/*
 * Shows a modal information dialog with HTML text, an info icon, a don't-show-again checkbox and
 * up to three buttons. Callers build it, then call setMode, initPreferences and setHtml, then
 * setVisible(true). The Ok, No and Cancel listeners read the package-private fields mode,
 * prefPath, preferences, prefDir and the checkbox to store the user's answer before hiding the
 * dialog. Link clicks in the HTML pane go to HyperlinkHandler.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.PreferenceTree;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

public class InfoDialog extends JDialog {
	/**
	 * Field initializers run before the constructor body, so both message shells are already set
	 * when the constructor localizes labels.
	 */
	private TWMUIMessageShell commonWords  = AppEnvironment.getSettings().getAlphaStore().findShell("Common/Words");
	private TWMUIMessageShell dialogWords = AppEnvironment.getSettings().getAlphaStore().findShell("Main/Dialogs/Words");

  private final JPanel contentPanel = new JPanel();
  /**
   * The constructor does not apply this default, so all three buttons stay visible until setMode
   * is called.
   */
  DialogMode mode = DialogMode.CloseOnlyMode;
  /**
   * While this stays null, the button listeners skip every preference write and only hide the
   * dialog.
   */
  String prefPath = null;
  PreferenceTree preferences = null;
  private JTextArea textArea = null;
  private JScrollPane scrollPane = null;
  private JEditorPane editorPane = null;
  /**
   * The tree's current directory is captured at initPreferences, and the listeners change back to
   * it before writing.
   */
  String prefDir = null;
  /**
   * The listeners reach mode and dontShowAgainEnabled through this self-reference.
   */
  InfoDialog dialog = this;
  /**
   * Once false, the listeners stop storing the checkbox state.
   */
  boolean dontShowAgainEnabled = true;

  private JButton okButton = null;
  private JButton noButton = null;
  private JButton cancelButton = null;
  JCheckBox dontShowAgainBox  = null;

  // HTMLを設定し、表示位置を先頭に戻す
  public final void setHtml(String html) {
    editorPane.setText(html);
    // Without these resets, new text could appear scrolled to wherever the previous content was
    // left.
    scrollPane.getViewport().setViewPosition(new Point(0, 0));  // 一度画面ロールを左上へ戻す
    editorPane.setCaretPosition(0);
  }

  public final synchronized void initPreferences(PreferenceTree prefs, String path) {
    preferences = prefs;
    // initPreferences must be called with a non-null tree, since getCwdName is called on it
    // directly.
    prefDir = preferences.getCwdName();
    AppEnvironment.logDebug("PrefStartDir: " + prefDir, 1);
    prefPath = path;
  }

  public final void setMode(DialogMode newMode) {
    mode = newMode;
    // Only the close label is localized, while Ok keeps a fixed label.
    final String CLOSE_NAME = dialogWords.localize("閉じる", "Close");

    switch (newMode) {
    case CloseOnlyMode:
      okButton.setText(CLOSE_NAME);
      noButton.setVisible(false);
      cancelButton.setVisible(false);
      break;
    case YesNoCancelMode:
      okButton.setText("Ok");
      noButton.setVisible(true);
      cancelButton.setVisible(true);
      break;
    case OkCancelMode:
      okButton.setText("Ok");
      noButton.setVisible(false);
      cancelButton.setVisible(true);
      break;
    // Any other mode changes only the stored mode and leaves the buttons as they were.
    default:
      break;
    }
  }

  /**
   * Create the dialog.
   */
  public InfoDialog() {
    String THIS_TITLE = commonWords.localize("情報", "Information");
    Image appIcon = Toolkit.getDefaultToolkit().getImage(
        InfoDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png"));
    setIconImage(appIcon);
    setBounds(100, 100, 586, 300);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
    JLabel iconLabel = new JLabel("");
    java.net.URL url = null;
    // This icon ships with Swing's Metal look and feel, and if the resource is missing the label
    // stays blank.
    if ((url=InfoDialog.class.getResource("/javax/swing/plaf/metal/icons/Inform.gif")) != null) {
      iconLabel.setIcon(new ImageIcon(url));
    }
    contentPanel.add(iconLabel);
    dontShowAgainBox = new JCheckBox(dialogWords.localize("今後表示しない", "DontShowAgain"));
    dontShowAgainBox.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
    contentPanel.add(dontShowAgainBox);

    editorPane  = new JEditorPane();
    editorPane.setAutoscrolls(false);
    editorPane.setBackground(Color.WHITE);
    editorPane.setEditable(false);
    editorPane.setContentType("text/html");
    // The docs name is appended to the system home string with no separator added.
    File docsDir = new File(AppEnvironment.getSystemHome() + "docs");
    // HTMLドキュメントのベースURLとなるディレクトリ
    HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
    // Makes the HTML kit ignore a charset meta tag instead of stopping to reload the document in
    // that charset.
    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);

    try {
      // The trailing slash makes the docs folder the base for relative links, so guide.html
      // resolves to file:<docs path>/guide.html.
      doc.setBase(new URL("file:" + docsDir.getAbsolutePath() + "/"));
    } catch (java.net.MalformedURLException e) {
      // A bad base URL is only logged, and relative links then have no docs base.
      AppEnvironment.logDebug(e.getLocalizedMessage(), 1);
    }

    editorPane.setOpaque(false);

    // ハイパーリンクを押された時のイベントハンドラ
    editorPane.addHyperlinkListener(new HyperlinkHandler(this));

    scrollPane = new JScrollPane(editorPane);
    contentPanel.add(scrollPane);

    {
      JPanel buttonPane = new JPanel();
      buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
      getContentPane().add(buttonPane, BorderLayout.SOUTH);
      {
        okButton = new JButton("Ok");
        okButton.addActionListener(new OkListener(this));
        okButton.setActionCommand("Ok");
        buttonPane.add(okButton);
        // Enter activates the Ok button.
        getRootPane().setDefaultButton(okButton);
      }
      {
        noButton = new JButton("No");
        noButton.addActionListener(new NoListener(this));
        noButton.setActionCommand("No");
        buttonPane.add(noButton);
      }
      {
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelListener(this));
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);
      }
    }
  }

  @Override
  public void setVisible(boolean b) {
    // Every call forces modal mode and centres the dialog on screen, so setVisible(true) blocks
    // the caller until a button hides it.
    setModal(true);
    setLocationRelativeTo(null);
    super.setVisible(b);
  }

  public final void hideDontShowAgain(boolean b) {
    // Also clears the flag, so the listeners no longer record the checkbox.
    dontShowAgainBox.setVisible(false);
    dontShowAgainEnabled = false;
  }
}
