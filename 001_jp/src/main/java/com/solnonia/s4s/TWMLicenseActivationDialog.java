/*
 * Collects a license key, typed or pasted into four text fields, and a mail address, then
 * activates the license locally. activate() joins the four key parts and decodes them into a
 * License. It then feeds the environment, the license and the address into a SupportInfoManager,
 * which activates and saves the support information; each failure shows a message and returns
 * false. OK and Cancel are handled by LicenseActivateListener and LicenseCloseListener, each
 * constructed with this dialog, and one paste action is shared by all four key fields. The message
 * bundles are static, so they are fetched once when the class initialises.
 */
package com.solnonia.s4s;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.license.License;
import jp.or.solnonia.common.core.license.LicenseEdition;
import jp.or.solnonia.common.core.license.errors.InvalidLicenseException;
import jp.or.solnonia.common.core.license.errors.LicenseActivationException;
import jp.or.solnonia.common.core.license.errors.LicenseCheckException;
import jp.or.solnonia.common.core.license.errors.LicenseDecodeException;
import jp.or.solnonia.common.core.license.errors.LicenseStateException;
import jp.or.solnonia.common.core.license.support.SupportInfoException;
import jp.or.solnonia.common.activation.SupportInfoManager;
import jp.or.solnonia.common.core.license.support.SupportInfoSaveException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.ByteUtils;

/**
 * The activated flag is package-private, so classes in this package can set it; activate() itself
 * only returns its outcome, and isActivated() reads the flag.
 */
public class TWMLicenseActivationDialog extends JDialog {
	/**
	 * @category メッセージ用・文言
	 */
	private static MessageBundle licenseInfoWords = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Help/LicenseInfo");
	/**
	 * Each getText call on these bundles passes the Japanese text first and a key relative to the
	 * bundle path second.
	 */
	private static MessageBundle licenseInfoDialogWords = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Help/LicenseInfo/Dialogs/LicenseInfoDialog");
	private static MessageBundle activationDialogWords = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Help/LicenseInfo/Dialogs/ActivationDialog");
	static {
		Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Help/ProductSite");
	}
	private static MessageBundle wordsWords = Logger.getInstance().getResources().getBundle("/Main/Dialogs/Words/");
	
	/**
	 * @category UI parts
	 */
	private final JPanel contentPanel = new JPanel();
	/**
	 * The four key parts are joined by activate() in order 1 to 4 with no separator, so the " - "
	 * labels between the fields appear only on screen.
	 */
	JTextField keyPart1Field, keyPart2Field, keyPart3Field, keyPart4Field;
	TWMLicenseActivationDialog dialog = this;
	/**
	 * Edits to this field are reported to a LicenseFieldChangeListener bound to this dialog.
	 */
	private JTextField mailAddressField;
	private JScrollPane scrollPane = null;
	
	/**
	 * @category Parameters
	 */
	private String unusedMessage = null;
	private boolean confirmed = false;
	boolean activated = false;
	
	public final void markConfirmed(boolean value) {
		this.confirmed = true;
	}
	
	public final boolean isActivated() {
		return this.activated;
	}
	
	/**
	 * @category アクション
	 */
	private Action pasteAction = new PasteLicenseKeyAction(this, "");
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launcher that shows the dialog and disposes it on close; any exception during
		// construction is only printed.
		try {			
			TWMLicenseActivationDialog dialog = new TWMLicenseActivationDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public TWMLicenseActivationDialog() {
		setTitle(this.activationDialogWords.getText("ライセンスのアクティベーション", "Title"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(TWMLicenseActivationDialog.class.getResource("/com/solnonia/s4s/resources/docs/manual/icons/treeviewslogo32.png")));
		// Width and height follow the display scale, e.g. a scale of 1.5 gives 720 by 375, and the
		// int cast drops any fraction.
		float ds = Logger.getDisplayScale();
		Dimension size = new Dimension((int)(480 * ds), (int)(250 * ds));
		setBounds(0, 0, size.width, size.height);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		// symbolLogo sits in the NORTH region and holds both the label/input row and the guide
		// text below it; nothing is added to contentPanel in CENTER.
		Box symbolLogo = Box.createVerticalBox();
		getContentPane().add(symbolLogo, BorderLayout.NORTH);
		
		Box hBox = Box.createHorizontalBox();
		symbolLogo.add(hBox);
		
		// 左余白
		hBox.add(Box.createHorizontalStrut(20));
		
		// ラベル列
		Box vBoxLabels = Box.createVerticalBox();
		hBox.add(vBoxLabels);
		
		// Glue before, between and after the two labels spreads them vertically beside the inputs.
		vBoxLabels.add(Box.createVerticalGlue());
		vBoxLabels.add(new JLabel(this.activationDialogWords.getText("ライセンスキー", "lbLicenseKey")));
		vBoxLabels.add(Box.createVerticalGlue());
		vBoxLabels.add(new JLabel(this.licenseInfoDialogWords.getText("メールアドレス", "lbUserMailAddr")));
		vBoxLabels.add(Box.createVerticalGlue());
		
		// ラベル列と入力列の間の余白
		hBox.add(Box.createHorizontalStrut(20));
		
		// インプット列
		Box vBoxInputs = Box.createVerticalBox();
		hBox.add(vBoxInputs);
		
		//ライセンス情報・本体
		final Box licenseInfo = Box.createHorizontalBox();
		vBoxInputs.add(licenseInfo);
		{
			this.keyPart1Field = new JTextField();
			licenseInfo.add(this.keyPart1Field);
			// Replacing the paste-from-clipboard entry sends the standard paste binding of this
			// field to the shared pasteAction instead of the default text paste; the other three
			// key fields get the same entry.
			ActionMap cm = this.keyPart1Field.getActionMap();
			cm.put("paste-from-clipboard", this.pasteAction);
			this.keyPart1Field.setColumns(5);
			
			licenseInfo.add(new JLabel(" - "));
			{
				this.keyPart2Field = new JTextField();
				licenseInfo.add(this.keyPart2Field);
				ActionMap cm2 = this.keyPart2Field.getActionMap();
				cm2.put("paste-from-clipboard", this.pasteAction);
				this.keyPart2Field.setColumns(5);
			}
			
			licenseInfo.add(new JLabel(" - "));
			{
				this.keyPart3Field = new JTextField();
				licenseInfo.add(this.keyPart3Field);
				ActionMap cm3 = this.keyPart3Field.getActionMap();
				cm3.put("paste-from-clipboard", this.pasteAction);
				this.keyPart3Field.setColumns(5);
			}
			
			licenseInfo.add(new JLabel(" - "));
			{
				this.keyPart4Field = new JTextField();
				licenseInfo.add(this.keyPart4Field);
				ActionMap cm4 = this.keyPart4Field.getActionMap();
				cm4.put("paste-from-clipboard", this.pasteAction);
				this.keyPart4Field.setColumns(5);
			}
		}
		
		//インプット列・第2段
		Box mailAddress = Box.createHorizontalBox();
		vBoxInputs.add(mailAddress);
		{
			// The address field is read by activate() and getMailAddress() through its getText.
			this.mailAddressField = new JTextField();
			mailAddress.add(this.mailAddressField);
			this.mailAddressField.setColumns(10);
			this.mailAddressField.getDocument().addDocumentListener(new LicenseFieldChangeListener(this));
		}
		
		// 右余白
		hBox.add(Box.createHorizontalStrut(20));
		
		// 下段・ガイドメッセージ
		final Box hSubBox001 = Box.createHorizontalBox();
		symbolLogo.add(hSubBox001);
		{
			this.scrollPane = new JScrollPane();
			// The guide text is read-only, wrapped, and shown in the scroll pane's viewport.
			JTextArea htmlPane = new JTextArea();
			htmlPane.setLineWrap(true);
			htmlPane.setColumns(40);
			htmlPane.setRows(8);
			htmlPane.setEditable(false);
			htmlPane.setText(this.activationDialogWords.getText("上の各項目へ直接値を入力するか、コピーしたライセンスキーやメールアドレスをCtrl-Vでペーストしてください。\r\nすべて入力したら「OK」ボタンを押してください。アクティベーションが実行されます。\r\nなお、アクティベーションでは通信は発生しません。(サポートお問合せ時にはサポートIDを提示頂く必要があり、これにはお客様の端末とメールアドレスを識別する情報が含まれます)\r\n", "msgGuide"));
			this.scrollPane.add(htmlPane);
			this.scrollPane.setViewportView(htmlPane);
			hSubBox001.add(this.scrollPane);
		}
		
		// 操作用
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		{
			final JButton okButton = new JButton("OK");
			// OK is the root pane's default button, so pressing Enter in any field triggers it as
			// well.
			okButton.addActionListener(new LicenseActivateListener(this));
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			getRootPane().setDefaultButton(okButton);
		}
		{
			final JButton cancelButton = new JButton(this.wordsWords.getText("キャンセル", "Cancel"));
			// Cancel is handled by a LicenseCloseListener constructed with this dialog.
			cancelButton.addActionListener(new LicenseCloseListener(this));
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}
	}
	
	/**
	 * アクティベーション
	 */
	public final boolean activate() {
		// Stays true, so it is returned only when every step below completes.
		boolean result = true;
		
		// ライセンスキーを解読
		License license = new License();
	    // Each key field is appended only if it exists, so parts that are missing add nothing to
	    // the key.
	    final StringBuilder sbKey = new StringBuilder();
	    if (this.keyPart1Field != null) {
	    	sbKey.append(this.keyPart1Field.getText());
	    }
	    if (this.keyPart2Field != null) {
	    	sbKey.append(this.keyPart2Field.getText());
	    }
	    if (this.keyPart3Field != null) {
	    	sbKey.append(this.keyPart3Field.getText());
	    }
	    if (this.keyPart4Field != null) {
	    	sbKey.append(this.keyPart4Field.getText());
	    }
	    final String strKey = sbKey.toString();
	    
		if (strKey == null) {
			Logger.showMessage(licenseInfoWords.getText("ライセンスキーが入力されていないか、不正です。",
					 					"Dialogs/Messages/Errors/BadLicenseError/Message"),
					 licenseInfoWords.getText("アクティベーション失敗",
							 			"Dialogs/Messages/Errors/BadLicenseError/Title"));
			return false;
		} else {
			// The joined text goes through ByteUtils.hexToBytes before License.decode; e.g. parts
			// "AB", "CD", "EF" and "01" join to "ABCDEF01".
			final byte[] keyBytes = ByteUtils.hexToBytes(strKey);
			try {
				// A decode failure shows its exception message in place of %s, and the method
				// returns false before the manager is created.
				license.decode(keyBytes);
			} catch (InvalidLicenseException | LicenseDecodeException e) {
				String msg = this.licenseInfoWords.getText("ライセンスの有効化・サポート情報のローカル登録に失敗しました。\nライセンス情報が不正です。\n(%s)",
						   							 "Dialogs/Messages/Errors/BadLicenseError/Message");
				Logger.showMessage(String.format(msg, e.getMessage()),
						 licenseInfoWords.getText("アクティベーション失敗",
								 			"Dialogs/Messages/Errors/BadLicenseError/Title"));
				e.printStackTrace();
				return false;
			}
		}
		
		// Order matters: the manager gets the environment and then the license before the user is
		// registered and activation runs.
		SupportInfoManager spmgr = new SupportInfoManager();
		// 環境情報を取得してマネージャに登録
		spmgr.loadEnvironment(Logger.getEnvironment());
		spmgr.loadLicense(license);
		
		String mail = null;
		Logger.log("MAD=" + mail, 1);
		mail = this.mailAddressField.getText();
		if (mail == null) {
			Logger.showMessage(licenseInfoWords.getText("メールアドレスが入力されていません。\n問い合わせの際に使用する予定のメールアドレスを入力してください。\n（組織ライセンスの場合は管理者から指定されたアドレスを入力してください）",
										"Dialogs/Messages/Errors/NoUserInfoError/Message"),
					 licenseInfoWords.getText("アクティベーション失敗",
							 			"Dialogs/Messages/Errors/NoUserInfoError/Title"));
			return false;
		}
		else {
			// The only address check is whether the text contains "@", so "a@b" passes, while "ab"
			// or an empty field fails with a message.
			if (!mail.contains("@")) {
				Logger.showMessage(licenseInfoWords.getText("メールアドレスが不正です。\n問い合わせの際に使用する予定のメールアドレスを入力してください。\n（組織ライセンスの場合は管理者から指定されたアドレスを入力してください）",
											"Dialogs/Messages/Errors/BadUserInfoError/Message"),
						 licenseInfoWords.getText("アクティベーション失敗",
								 			"Dialogs/Messages/Errors/BadUserInfoError/Title"));
				return false;
			} else {
				spmgr.registerUser(mail);
			}
		}
		
		// 有効化
		try {
			// saveSupportInfo runs only after activate succeeds, because any of the caught
			// exceptions skips the remaining steps.
			spmgr.activate();
			spmgr.saveSupportInfo();
			// Pro 版の場合
			if (spmgr.getCertificate().getEdition() == LicenseEdition.Pro) {
				// The license mode is raised to 2 only for the Pro edition; other editions leave
				// it unchanged.
				Logger.setLicenseMode((byte) 2);
			}
				// The success message, which asks for a restart, is shown for every edition once
				// saving has succeeded.
				Logger.showMessage(licenseInfoWords.getText("ライセンスの有効化・サポート情報のローカル登録に成功しました。\n反映のためにアプリケーションを再起動してください。",
											"Dialogs/Messages/Success/SuccessfullyActivated/Message"),
						licenseInfoWords.getText("アクティベーション成功！",
								 			"Dialogs/Messages/Success/SuccessfullyActivated/Title"));
		} catch (SupportInfoException | LicenseActivationException | LicenseCheckException |
				 LicenseStateException | SupportInfoSaveException e) {
			// Any of the five exception types shows its message formatted into %s and makes
			// activate() return false.
			Logger.showMessage(
					String.format(this.licenseInfoWords.getText("ライセンスの有効化・サポート情報のローカル登録に失敗しました。\n(%s)", "Dialogs/Messages/Errors/FailedToActivate/Message"),
							      e.getMessage()),
					this.licenseInfoWords.getText("アクティベーション失敗", "Dialogs/Messages/Errors/FailedToActivate/Title"));
			return false;
		}

		return result;
	}
	
	/**
	 * Returns the field text as it currently stands, with no validation.
	 */
	public final String getMailAddress() {
		return this.mailAddressField.getText();
	}
}
