/*
 * Collects a four-part license key and an e-mail address and, when OK is pressed, activates and
 * locally records the license through an ActivationManager. The four key fields share one paste
 * action, the mail field carries a document listener, and OK and Cancel are wired to separate
 * action classes that take this dialog. activate() joins the key parts, decodes them from hex,
 * parses them into a LicenseKey, checks the address, then activates and saves; each failure shows
 * an error dialog and returns false. Localized texts come from message shells looked up once when
 * the class loads.
 */
package com.solnonia.s4s;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.license.LicenseKey;
import jp.or.solnonia.common.system.license.LicenseType;
import jp.or.solnonia.common.system.license.activation.ActivationManager;
import jp.or.solnonia.common.system.license.activation.BadLicenseFormatException;
import jp.or.solnonia.common.system.license.activation.UserIdMissingException;
import jp.or.solnonia.common.system.license.errors.ActivationDataException;
import jp.or.solnonia.common.system.license.errors.BadPayloadException;
import jp.or.solnonia.common.system.license.errors.InvalidActivationInfoException;
import jp.or.solnonia.common.system.license.errors.KeyGenerationException;
import jp.or.solnonia.common.system.license.errors.SupportInfoException;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.BytesUtil;

/**
 * ライセンスの有効化（アクティベーション、サポート情報のローカル登録）を実行するダイアログ
 */
public class TWMLicenseActivationDialog extends JDialog {
    /**
     * The three message shells are resolved from the application settings when the class is
     * initialized, so AppEnvironment settings must be ready before this class is first used.
     */
    private static TWMUIMessageShell licenseInfoMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/LicenseInfo"); //$NON-NLS-1$
    private static TWMUIMessageShell licenseInfoDialogMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/LicenseInfo/Dialogs/LicenseInfoDialog"); //$NON-NLS-1$
    private static TWMUIMessageShell activationDialogMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/LicenseInfo/Dialogs/ActivationDialog"); //$NON-NLS-1$
    /**
     * Assigned in the static block below; static initializers run in textual order, so it is set
     * before any constructor reads it.
     */
    private static TWMUIMessageShell dialogWordMessages;

    private final JPanel panel = new JPanel();
    /**
     * The four key parts, read left to right by getLicenseKey(); the dashes shown between them are
     * plain labels and never become part of the key.
     */
    JTextField keyPart1Field;
    JTextField keyPart2Field;
    JTextField keyPart3Field;
    JTextField keyPart4Field;
    TWMLicenseActivationDialog self = this;
    private JScrollPane scrollPane = null;

    /**
     * Written to the debug log during activate(); starts null.
     */
    private String machineAddress = null;

    /**
     * Read by isActivated(); starts false.
     */
    boolean activated = false;
    /**
     * One instance is installed as the paste action of all four key fields, so a paste into any of
     * them runs the same PasteLicenseKeyAction built with this dialog.
     */
    private Action pasteAction = new PasteLicenseKeyAction(this, ""); //$NON-NLS-1$
    private JTextField mailAddressField;

    /**
     * アクティベーション（有効化、サポート情報のローカル登録）成功を伝える状態を返します。
     * @return アクティベーションが成功した場合、真を、さもなくばfalseを返します。
     */
    public final boolean isActivated() {
        return this.activated;
    }

    /**
     * ダイアログテスト実行用 main()デバッグ起動メソッド
     * @param args 未使用
     */
    public static void main(String[] args) {
        // Debug entry point: builds the dialog outside the running application and disposes it on
        // close; any exception during construction is printed rather than thrown.
        try {
            TWMLicenseActivationDialog dialog = new TWMLicenseActivationDialog();
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/ProductSite"); //$NON-NLS-1$
        // Resolves the shell for common dialog words, such as the Cancel label used by the
        // constructor.
        dialogWordMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Dialogs/Words/"); //$NON-NLS-1$
    }

    /**
     * コンストラクタ
     */
    public TWMLicenseActivationDialog() {
        this.setTitle(activationDialogMessages.localize("ライセンスのアクティベーション","Title"));  //$NON-NLS-1$//$NON-NLS-2$
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(TWMLicenseActivationDialog.class.getResource("/com/solnonia/s4s/resources/docs/manual/icons/treeviewslogo32.png")));
        // Layout: an empty padded FlowLayout panel in the center, the label and input columns in
        // the north, and the button row in the south.
        this.getContentPane().setLayout(new BorderLayout());
        this.panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.getContentPane().add(this.panel, BorderLayout.CENTER);
        FlowLayout layout = new FlowLayout(FlowLayout.CENTER, 5, 5);
        this.panel.setLayout(layout);

        Box mainVertBox = Box.createVerticalBox();
        this.getContentPane().add(mainVertBox, BorderLayout.NORTH);

        Box topHorizBox = Box.createHorizontalBox();
        mainVertBox.add(topHorizBox);
        topHorizBox.add(Box.createHorizontalStrut(20));

        Box topLeftBox = Box.createVerticalBox();
        topHorizBox.add(topLeftBox);
        // Vertical glue above, between and below the two labels spreads them so each sits roughly
        // beside its input row.
        topLeftBox.add(Box.createVerticalGlue());
        JLabel label = new JLabel(activationDialogMessages.localize("ライセンスキー","lbLicenseKey")); //$NON-NLS-1$ //$NON-NLS-2$
        topLeftBox.add(label);
        topLeftBox.add(Box.createVerticalGlue());
        label = new JLabel(licenseInfoDialogMessages.localize("メールアドレス","lbUserMailAddr")); //$NON-NLS-1$ //$NON-NLS-2$
        topLeftBox.add(label);
        topLeftBox.add(Box.createVerticalGlue());

        topHorizBox.add(Box.createHorizontalStrut(20));
        Box topRightBox = Box.createVerticalBox();
        topHorizBox.add(topRightBox);
        {
            Box keyLineBox = Box.createHorizontalBox();
            topRightBox.add(keyLineBox);
            this.keyPart1Field = new JTextField();
            keyLineBox.add(this.keyPart1Field);
            ActionMap am = this.keyPart1Field.getActionMap();
            // Replacing the "paste-from-clipboard" entry in the field's ActionMap redirects the
            // standard paste key binding, such as Ctrl-V, to the shared license-key paste action
            // instead of a plain text paste.
            am.put("paste-from-clipboard", this.pasteAction); //$NON-NLS-1$
            // Five columns only size each part field; they do not limit how many characters can be
            // typed.
            this.keyPart1Field.setColumns(5);
            keyLineBox.add(new JLabel(" - ")); //$NON-NLS-1$
            this.keyPart2Field = new JTextField();
            keyLineBox.add(this.keyPart2Field);
            this.keyPart2Field.getActionMap().put("paste-from-clipboard", this.pasteAction); //$NON-NLS-1$
            this.keyPart2Field.setColumns(5);
            keyLineBox.add(new JLabel(" - ")); //$NON-NLS-1$
            this.keyPart3Field = new JTextField();
            keyLineBox.add(this.keyPart3Field);
            this.keyPart3Field.getActionMap().put("paste-from-clipboard", this.pasteAction); //$NON-NLS-1$
            this.keyPart3Field.setColumns(5);
            keyLineBox.add(new JLabel(" - ")); //$NON-NLS-1$
            this.keyPart4Field = new JTextField();
            keyLineBox.add(this.keyPart4Field);
            this.keyPart4Field.getActionMap().put("paste-from-clipboard", this.pasteAction); //$NON-NLS-1$
            this.keyPart4Field.setColumns(5);
        }
        {
            Box keyLineBox = Box.createHorizontalBox();
            topRightBox.add(keyLineBox);
            this.mailAddressField = new JTextField();
            keyLineBox.add(this.mailAddressField);
            this.mailAddressField.setColumns(10);

            // Edits to the mail address are reported to a LicenseKeyDocumentListener bound to this
            // dialog.
            DocumentListener docListener = new LicenseKeyDocumentListener(this);
            this.mailAddressField.getDocument().addDocumentListener(docListener);
        }
        topHorizBox.add(Box.createHorizontalStrut(20));

        Box midBox = Box.createHorizontalBox();
        mainVertBox.add(midBox);
        {
            this.scrollPane = new JScrollPane();
            JTextArea textArea = new JTextArea();
            // The guide text is read-only and wrapped within a 40 by 8 area inside the scroll
            // pane.
            textArea.setLineWrap(true);
            textArea.setColumns(40);
            textArea.setRows(8);
            textArea.setEditable(false);
            textArea.setText(activationDialogMessages.localize("上の各項目へ直接値を入力するか、コピーしたライセンスキーやメールアドレスをCtrl-Vでペーストしてください。\r\n"
                    + "すべて入力したら「OK」ボタンを押してください。アクティベーションが実行されます。\r\nなお、アクティベーションでは通信は発生しません。(サポートお問合せ時にはサポートIDを提示頂く必要があり、これにはお客様の端末とメールアドレスを識別する情報が含まれます)\r\n"
                    , "msgGuide"));
            this.scrollPane.add(textArea);
            this.scrollPane.setViewportView(textArea);
            midBox.add(this.scrollPane);
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        JButton okButton = new JButton("OK"); //$NON-NLS-1$
        okButton.addActionListener(new ActivateLicenseAction(this));
        okButton.setActionCommand("OK"); //$NON-NLS-1$
        buttonPanel.add(okButton);
        // As the root pane's default button, OK is also triggered by Enter in the dialog, which
        // runs ActivateLicenseAction.
        this.getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton(dialogWordMessages.localize("キャンセル", "Cancel")); //$NON-NLS-1$ //$NON-NLS-2$
        // Cancel hands the dialog to HideDialogAction and does not call activate().
        cancelButton.addActionListener(new HideDialogAction(this));
        cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
        buttonPanel.add(cancelButton);

        // The 480 by 250 size is passed through SwingDialogUtil for display scaling rather than
        // set directly.
        SwingDialogUtil.setScaledSize(this, 480, 250);
    }

    /**
     * 本ダイアログへ入力されたライセンスキーとメールアドレスを使い、アクティベーション（有効化、サポート情報のローカル登録）作業を開始します。
     * @return アクティベーションが成功した場合、真を、さもなくばfalseを返します。
     */
    public final boolean activate() {
        // The steps run in a fixed order: key presence, hex decoding and parsing, then the mail
        // address, then activation and saving. The first failure shows an error dialog and returns
        // false, so later steps never run.
        LicenseKey licenseInfo = new LicenseKey();
        String key = this.getLicenseKey();
        if (key == null) {
            AppEnvironment.showError(licenseInfoMessages.localize("ライセンスキーが入力されていないか、不正です。", "Dialogs/Messages/Errors/BadLicenseError/Message"), licenseInfoMessages.localize("アクティベーション失敗", "Dialogs/Messages/Errors/BadLicenseError/Title")); //$NON-NLS-1$
            return false;
        }
        // The joined key text is decoded as hexadecimal into the bytes that LicenseKey.parse()
        // reads; for example, fields "AB12", "CD34", "EF56" and "7890" join to "AB12CD34EF567890",
        // which is 8 bytes.
        byte[] licenseData = BytesUtil.fromHex(key);
        try {
            licenseInfo.parse(licenseData);
        } catch (BadPayloadException | InvalidActivationInfoException e2) {
            AppEnvironment.showError(String.format(licenseInfoMessages.localize("ライセンスの有効化・サポート情報のローカル登録に失敗しました。\n"
                    + "ライセンス情報が不正です。\n"
                    + "(%s)", "Dialogs/Messages/Errors/BadLicenseError/Message"), e2.getMessage()), licenseInfoMessages.localize("アクティベーション失敗", "Dialogs/Messages/Errors/BadLicenseError/Title")); //$NON-NLS-1$
            e2.printStackTrace();
            return false;
        }

        ActivationManager activationManager = new ActivationManager();
        // The manager is reset with the path from AppEnvironment.getSpiFilePath() before the
        // parsed license is given to it.
        activationManager.reset(AppEnvironment.getSpiFilePath());
        activationManager.setLicenseInfo(licenseInfo);
        AppEnvironment.logDebug("MAD=" + this.machineAddress, 1); //$NON-NLS-1$
        String userEmailAddr = this.getMailAddress();
        // The address is checked only after the key parses, so a bad key is reported first even
        // when the address is also missing.
        if (userEmailAddr == null) {
            AppEnvironment.showError(licenseInfoMessages.localize("メールアドレスが入力されていません。\n"
                    + "問い合わせの際に使用する予定のメールアドレスを入力してください。\n"
                    + "（組織ライセンスの場合は管理者から指定されたアドレスを入力してください）",
                    "Dialogs/Messages/Errors/NoUserInfoError/Message"), 
                    licenseInfoMessages.localize("アクティベーション失敗", "Dialogs/Messages/Errors/NoUserInfoError/Title")); //$NON-NLS-1$
            return false;
        }
        // The only format check is the presence of "@": "user@example" passes, while
        // "user.example.com" is rejected.
        if (!userEmailAddr.contains("@")) { //$NON-NLS-1$
            AppEnvironment.showError(
                    licenseInfoMessages.localize("メールアドレスが不正です。\n"
                            + "問い合わせの際に使用する予定のメールアドレスを入力してください。\n"
                            + "（組織ライセンスの場合は管理者から指定されたアドレスを入力してください）",
                            "Dialogs/Messages/Errors/BadUserInfoError/Message"), 
                    licenseInfoMessages.localize("アクティベーション失敗", "Dialogs/Messages/Errors/BadUserInfoError/Title"));
            return false;
        }

        // The address is registered as the user ID before the try block, so it is in place when
        // activate() runs.
        activationManager.registerUserId(userEmailAddr);
        try {
            activationManager.activate();
            // save() follows activate(), so if activation throws, nothing is saved.
            activationManager.save();
            // Only a Pro product type changes the application's license type; other types leave it
            // unchanged.
            if (activationManager.getProductInfo().getType() == LicenseType.Pro) {
                AppEnvironment.setLicenseType((byte)2);
            }
            // Success is also reported through showError(), with success texts, and asks the user
            // to restart the application for the change to take effect.
            AppEnvironment.showError(licenseInfoMessages.localize("ライセンスの有効化・サポート情報のローカル登録に成功しました。\n"
                    + "反映のためにアプリケーションを再起動してください。",
                    "Dialogs/Messages/Success/SuccessfullyActivated/Message"),
                    licenseInfoMessages.localize("アクティベーション成功！", "Dialogs/Messages/Success/SuccessfullyActivated/Title"));
            return true;
        } catch (BadLicenseFormatException | KeyGenerationException | ActivationDataException
                | UserIdMissingException e) {
            // Any of the four caught activation exceptions is shown with its message and reported
            // as a false result.
            AppEnvironment.showError(String.format(licenseInfoMessages.localize("ライセンスの有効化・サポート情報のローカル登録に失敗しました。\n"
                    + "(%s)",
                    "Dialogs/Messages/Errors/FailedToActivate/Message"), e.getMessage()),
                    licenseInfoMessages.localize("アクティベーション失敗", "Dialogs/Messages/Errors/FailedToActivate/Title"));
            return false;
        }
    }

    /**
     * 4つの入力欄の内容を連結したライセンスキーを取得
     * @return ライセンスキー
     */
    private String getLicenseKey() {
        // Parts are appended in field order with nothing between them, and a null field is
        // skipped; the result is the plain concatenation of whatever text the fields hold.
        StringBuilder builder = new StringBuilder();
        if (this.keyPart1Field != null) {
            builder.append(this.keyPart1Field.getText());
        }
        if (this.keyPart2Field != null) {
            builder.append(this.keyPart2Field.getText());
        }
        if (this.keyPart3Field != null) {
            builder.append(this.keyPart3Field.getText());
        }
        if (this.keyPart4Field != null) {
            builder.append(this.keyPart4Field.getText());
        }
        return builder.toString();
    }

    /**
     * メールアドレスを取得
     * @return メールアドレス
     */
    public final String getMailAddress() {
        // Returns the text exactly as typed, without trimming, so surrounding spaces reach
        // registerUserId() unchanged.
        return this.mailAddressField.getText();
    }
}
