/*
 * Shows the current license state in a dialog that is kept and reused. Each time the dialog is
 * made visible, refreshLicenseInfo asks validateLicense to reset and verify an ActivationManager.
 * It writes the resulting message into a scrolling text area, then fills or clears the read-only
 * fields from the manager's getters. Button listeners in the same package read the support fields
 * and the static helpMessages shell, so those members stay package-visible. Activation runs
 * through a modal child dialog, after which the fields are reloaded. If verification fails with a
 * payload or registration error, a separate LicenseChecker works out a trial expiry from the
 * static licensePath.
 */
package com.solnonia.s4s;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.LicenseChecker;
import jp.or.solnonia.common.system.license.LicenseAttributes;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.system.license.LicenseType;
import jp.or.solnonia.common.system.license.Validity;
import jp.or.solnonia.common.system.license.activation.ActivationManager;
import jp.or.solnonia.common.system.license.activation.DeviceChangedException;
import jp.or.solnonia.common.system.license.activation.RegistrationFailedException;
import jp.or.solnonia.common.system.license.activation.SupportStoreMissingException;
import jp.or.solnonia.common.system.license.activation.UserIdHashMismatchException;
import jp.or.solnonia.common.system.license.activation.UserIdMissingException;
import jp.or.solnonia.common.system.license.errors.BadPayloadException;
import jp.or.solnonia.common.system.license.errors.InvalidActivationInfoException;
import jp.or.solnonia.common.system.license.errors.SupportInfoException;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.CharTypes;

public final class LicenseInfoDialog extends JDialog {

	/**
	 * Package-visible so that BuyLicenseListener resolves its address through the same shell. It
	 * is assigned once, when the class loads.
	 */
	static TWMUIMessageShell helpMessages;
	private static TWMUIMessageShell dialogMessages;

	static {
		helpMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/LicenseInfo/");
		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/ProductSite");
		dialogMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Dialogs/Words/");
	}

	/**
	 * Stays null until setLicensePath is called. validateLicense passes it to
	 * LicenseChecker.setDateString, but only on the unreadable-license path.
	 */
	private static String licensePath = null;

	public static void setLicensePath(String path) {
		licensePath = path;
	}

	/**
	 * Package-visible because CopySupportIdListener reads its text when the copy button is
	 * clicked.
	 */
	JTextField supportIdField;
	private JTextArea infoArea = new JTextArea();
	final LicenseInfoDialog dialog = this;
	private JTextField userMailField;
	private JTextField licenseIdField;
	private JTextField licenseTypeField;
	private JTextField lastActivatedField;
	private JTextField validityField;
	/**
	 * One manager serves the dialog for its whole lifetime. validateLicense resets it before each
	 * verify, and refreshLicenseInfo then reads its getters, so its state always reflects the
	 * latest refresh.
	 */
	private ActivationManager licenseChecker = new ActivationManager();
	/**
	 * Package-visible because CopyMailAddrListener reads it. refreshLicenseInfo hides or shows it
	 * together with copyMailButton.
	 */
	JTextField supportMailField;
	/**
	 * Kept as a field only so that refreshLicenseInfo can hide or show it along with
	 * supportMailField.
	 */
	private JButton copyMailButton = null;

	public LicenseInfoDialog() {
		// Closing only hides the window, so the same instance and its fields are reused. The
		// setVisible override refreshes them each time the dialog is shown.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		SwingDialogUtil.setScaledSize(this, 800, 400);
		setLocationRelativeTo(getParent());
		setTitle(helpMessages.localize("ライセンス情報", "Dialogs/LicenseInfoDialog/Title"));
		setIconImage(AppIconProvider.getAppIcon());
		GridBagLayout gblContentPane = new GridBagLayout();
		// Column 0 holds the labels at their natural width, and column 1 takes all extra width. Of
		// the ten rows, only row 4 (validity) and row 8 (the info text area) get extra height,
		// shared equally.
		gblContentPane.columnWeights = new double[] { 0d, 1d };
		gblContentPane.rowWeights = new double[] { 0d, 0d, 0d, 0d, 1d, 0d, 0d, 0d, 1d, 0d };
		getContentPane().setLayout(gblContentPane);

		JLabel lblLicenseType = new JLabel(helpMessages.localize("ライセンスの種類", "Dialogs/LicenseInfoDialog/lbLicenseType"));
		GridBagConstraints gbcLblLicenseType = new GridBagConstraints();
		gbcLblLicenseType.anchor = GridBagConstraints.WEST;
		gbcLblLicenseType.insets = new Insets(0, 5, 5, 5);
		gbcLblLicenseType.gridx = 0;
		gbcLblLicenseType.gridy = 0;
		getContentPane().add(lblLicenseType, gbcLblLicenseType);

		licenseTypeField = new JTextField();
		licenseTypeField.setBackground(Color.WHITE);
		licenseTypeField.setEditable(false);
		GridBagConstraints gbcLicenseTypeField = new GridBagConstraints();
		gbcLicenseTypeField.insets = new Insets(0, 5, 5, 0);
		gbcLicenseTypeField.fill = GridBagConstraints.HORIZONTAL;
		gbcLicenseTypeField.gridx = 1;
		gbcLicenseTypeField.gridy = 0;
		getContentPane().add(licenseTypeField, gbcLicenseTypeField);
		licenseTypeField.setColumns(10);

		JLabel lblLicenseId = new JLabel(helpMessages.localize("ライセンスID", "Dialogs/LicenseInfoDialog/lbLicenseID"));
		GridBagConstraints gbcLblLicenseId = new GridBagConstraints();
		gbcLblLicenseId.anchor = GridBagConstraints.WEST;
		gbcLblLicenseId.insets = new Insets(0, 5, 5, 5);
		gbcLblLicenseId.gridx = 0;
		gbcLblLicenseId.gridy = 1;
		getContentPane().add(lblLicenseId, gbcLblLicenseId);

		licenseIdField = new JTextField();
		licenseIdField.setBackground(Color.WHITE);
		licenseIdField.setEditable(false);
		GridBagConstraints gbcLicenseIdField = new GridBagConstraints();
		gbcLicenseIdField.fill = GridBagConstraints.HORIZONTAL;
		gbcLicenseIdField.insets = new Insets(0, 5, 5, 0);
		gbcLicenseIdField.gridx = 1;
		gbcLicenseIdField.gridy = 1;
		getContentPane().add(licenseIdField, gbcLicenseIdField);
		licenseIdField.setColumns(10);

		JLabel label = new JLabel(helpMessages.localize("サポートID", "Dialogs/LicenseInfoDialog/lbSupportID"));
		GridBagConstraints gbcLabel = new GridBagConstraints();
		gbcLabel.anchor = GridBagConstraints.WEST;
		gbcLabel.insets = new Insets(0, 5, 5, 5);
		gbcLabel.gridx = 0;
		gbcLabel.gridy = 2;
		getContentPane().add(label, gbcLabel);

		// The support ID row places the read-only field and its copy button side by side in a
		// single cell of column 1.
		Box supportIDBox = Box.createHorizontalBox();
		GridBagConstraints gbcSupportIDbox = new GridBagConstraints();
		gbcSupportIDbox.fill = GridBagConstraints.HORIZONTAL;
		gbcSupportIDbox.insets = new Insets(0, 5, 5, 0);
		gbcSupportIDbox.gridx = 1;
		gbcSupportIDbox.gridy = 2;
		getContentPane().add(supportIDBox, gbcSupportIDbox);
		JButton copyIDButton = new JButton(helpMessages.localize("コピー", "Dialogs/LicenseInfoDialog/lbSupportID/BtnCopy"));
		copyIDButton.addActionListener(new CopySupportIdListener(this));

		supportIdField = new JTextField();
		supportIdField.setBackground(Color.WHITE);
		supportIDBox.add(supportIdField);
		supportIdField.setEditable(false);
		supportIdField.setColumns(10);

		supportIDBox.add(copyIDButton);

		JLabel lblUserMailaddress = new JLabel(helpMessages.localize("お客様メールアドレス", "Dialogs/LicenseInfoDialog/lbUserMailAddr"));
		GridBagConstraints gbcLblUserMailaddress = new GridBagConstraints();
		gbcLblUserMailaddress.anchor = GridBagConstraints.WEST;
		gbcLblUserMailaddress.fill = GridBagConstraints.HORIZONTAL;
		gbcLblUserMailaddress.insets = new Insets(0, 5, 5, 5);
		gbcLblUserMailaddress.gridx = 0;
		gbcLblUserMailaddress.gridy = 3;
		getContentPane().add(lblUserMailaddress, gbcLblUserMailaddress);

		userMailField = new JTextField();
		userMailField.setBackground(Color.WHITE);
		GridBagConstraints gbcUserMailField = new GridBagConstraints();
		gbcUserMailField.fill = GridBagConstraints.HORIZONTAL;
		gbcUserMailField.insets = new Insets(0, 5, 5, 0);
		gbcUserMailField.gridx = 1;
		gbcUserMailField.gridy = 3;
		getContentPane().add(userMailField, gbcUserMailField);
		userMailField.setEditable(false);
		userMailField.setColumns(32);

		JLabel lblTermOfValidity = new JLabel(helpMessages.localize("有効期間", "Dialogs/LicenseInfoDialog/lbTermOfValidity"));
		GridBagConstraints gbcLblTermOfValidity = new GridBagConstraints();
		gbcLblTermOfValidity.anchor = GridBagConstraints.WEST;
		gbcLblTermOfValidity.insets = new Insets(0, 5, 5, 5);
		gbcLblTermOfValidity.gridx = 0;
		gbcLblTermOfValidity.gridy = 4;
		getContentPane().add(lblTermOfValidity, gbcLblTermOfValidity);

		GridBagConstraints gbcVli = new GridBagConstraints();
		gbcVli.insets = new Insets(0, 5, 5, 0);
		gbcVli.fill = GridBagConstraints.BOTH;
		gbcVli.gridx = 1;
		gbcVli.gridy = 4;
		validityField = new JTextField();
		validityField.setBackground(Color.WHITE);
		validityField.setEditable(false);
		GridBagConstraints gbcValidityField = new GridBagConstraints();
		gbcValidityField.insets = new Insets(0, 5, 5, 0);
		gbcValidityField.fill = GridBagConstraints.HORIZONTAL;
		gbcValidityField.gridx = 1;
		gbcValidityField.gridy = 4;
		getContentPane().add(validityField, gbcValidityField);
		validityField.setColumns(10);

		JLabel lblLastActivated = new JLabel(helpMessages.localize("最終アクティベーション", "Dialogs/LicenseInfoDialog/lbLastActivated"));
		GridBagConstraints gbcLblLastActivated = new GridBagConstraints();
		gbcLblLastActivated.anchor = GridBagConstraints.WEST;
		gbcLblLastActivated.insets = new Insets(0, 5, 5, 5);
		gbcLblLastActivated.gridx = 0;
		gbcLblLastActivated.gridy = 5;
		getContentPane().add(lblLastActivated, gbcLblLastActivated);

		lastActivatedField = new JTextField();
		lastActivatedField.setBackground(Color.WHITE);
		lastActivatedField.setEditable(false);
		GridBagConstraints gbcLastActivatedField = new GridBagConstraints();
		gbcLastActivatedField.anchor = GridBagConstraints.NORTH;
		gbcLastActivatedField.insets = new Insets(0, 5, 5, 0);
		gbcLastActivatedField.fill = GridBagConstraints.HORIZONTAL;
		gbcLastActivatedField.gridx = 1;
		gbcLastActivatedField.gridy = 5;
		getContentPane().add(lastActivatedField, gbcLastActivatedField);
		lastActivatedField.setColumns(10);

		JLabel lblSupportMailaddress = new JLabel(helpMessages.localize("サポートメールアドレス", "Dialogs/LicenseInfoDialog/lbSupportMailAddr"));
		GridBagConstraints gbcLblSupportMailaddress = new GridBagConstraints();
		gbcLblSupportMailaddress.anchor = GridBagConstraints.WEST;
		gbcLblSupportMailaddress.insets = new Insets(0, 5, 5, 5);
		gbcLblSupportMailaddress.gridx = 0;
		gbcLblSupportMailaddress.gridy = 6;
		getContentPane().add(lblSupportMailaddress, gbcLblSupportMailaddress);

		// The support mail address uses the same field-plus-copy-button layout. Its text is set
		// here, and refreshLicenseInfo never changes it, only its visibility.
		Box horizontalBox = Box.createHorizontalBox();
		GridBagConstraints gbcHorizontalBox = new GridBagConstraints();
		gbcHorizontalBox.fill = GridBagConstraints.HORIZONTAL;
		gbcHorizontalBox.insets = new Insets(0, 5, 5, 0);
		gbcHorizontalBox.gridx = 1;
		gbcHorizontalBox.gridy = 6;
		getContentPane().add(horizontalBox, gbcHorizontalBox);

		supportMailField = new JTextField();
		supportMailField.setBackground(Color.WHITE);
		supportMailField.setEditable(false);
		supportMailField.setText("support@vendor.example");
		horizontalBox.add(supportMailField);
		supportMailField.setColumns(10);

		copyMailButton = new JButton(helpMessages.localize("コピー", "Dialogs/LicenseInfoDialog/lbSupportID/BtnCopy"));
		copyMailButton.addActionListener(new CopyMailAddrListener(this));
		horizontalBox.add(copyMailButton);

		// Row 7 holds only an empty vertical box, which leaves a gap above the info area.
		Box verticalBox = Box.createVerticalBox();
		GridBagConstraints gbcVerticalBox = new GridBagConstraints();
		gbcVerticalBox.insets = new Insets(0, 0, 5, 0);
		gbcVerticalBox.fill = GridBagConstraints.VERTICAL;
		gbcVerticalBox.gridx = 1;
		gbcVerticalBox.gridy = 7;
		getContentPane().add(verticalBox, gbcVerticalBox);

		// Row 8 scrolls the multi-line message produced by validateLicense. Its row weight lets it
		// grow with the dialog.
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbcScrollPane = new GridBagConstraints();
		gbcScrollPane.insets = new Insets(0, 0, 5, 0);
		gbcScrollPane.fill = GridBagConstraints.BOTH;
		gbcScrollPane.gridx = 1;
		gbcScrollPane.gridy = 8;
		getContentPane().add(scrollPane, gbcScrollPane);

		infoArea.setEditable(false);
		scrollPane.add(infoArea);
		scrollPane.setViewportView(infoArea);

		// The bottom bar spans both columns and is right-aligned. Its buttons appear in the order
		// they are added: activate, EULA, buy, support page, close.
		Box hboxBtmBar = Box.createHorizontalBox();
		GridBagConstraints gbcBox1 = new GridBagConstraints();
		gbcBox1.anchor = GridBagConstraints.EAST;
		gbcBox1.gridwidth = 2;
		gbcBox1.gridx = 0;
		gbcBox1.gridy = 9;
		getContentPane().add(hboxBtmBar, gbcBox1);

		JButton eulaButton = new JButton(helpMessages.localize("使用許諾契約の表示", "Dialogs/LicenseInfoDialog/BtnShowEULA"));
		eulaButton.addActionListener(new ShowEulaListener());

		JButton licenseActvButton = new JButton(helpMessages.localize("ライセンスのアクティベーション(有効化)", "Dialogs/LicenseInfoDialog/btnActivateLicense"));
		licenseActvButton.addActionListener(new ActivateLicenseListener(this));

		hboxBtmBar.add(licenseActvButton);
		hboxBtmBar.add(eulaButton);

		JButton buyButton = new JButton(helpMessages.localize("ライセンスの購入", "Dialogs/LicenseInfoDialog/BtnBuyLicense"));
		buyButton.addActionListener(new BuyLicenseListener());
		hboxBtmBar.add(buyButton);

		JButton cloSeButton = new JButton(dialogMessages.localize("閉じる", "Close"));
		cloSeButton.addActionListener(new HideDialogListener(this));
		JButton supportPageButton = new JButton(helpMessages.localize("サポートページ", "Dialogs/LicenseInfoDialog/btnSupportPage"));
		supportPageButton.addActionListener(new SupportPageListener());
		hboxBtmBar.add(supportPageButton);
		hboxBtmBar.add(cloSeButton);
		addComponentListener(new FocusOnShowListener(this));
		addKeyListener(new TreeViewKeyListener(this));
	}

	@Override
	public final void setVisible(boolean b) {
		// License data is reloaded before the window appears, so each opening reflects the current
		// activation. Hiding the dialog skips the refresh.
		if (b) {
			refreshLicenseInfo();
		}
		super.setVisible(b);
	}

	private void refreshLicenseInfo() {
		// A new buffer collects whatever validateLicense writes: an error explanation on failure,
		// or the LicenseInfo description on success.
		StringBuilder infoStr = new StringBuilder();
		boolean isValid = validateLicense(licenseChecker, infoStr, false);
		// The text is shown whether or not the license is valid, so the reason for a failure still
		// reaches the user.
		infoArea.setText(infoStr.toString());

		// On failure, every license field is cleared and the free-edition label is used as the
		// license type. The support mail row is hidden, and the method returns early.
		if (!isValid) {
			supportIdField.setText("");
			userMailField.setText("");
			licenseIdField.setText("");
			licenseTypeField.setText(helpMessages.localize("TreeViews Free 1.0 (有償版ライセンスなし)", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/Default"));
			lastActivatedField.setText("");
			validityField.setText("");
			supportMailField.setVisible(false);
			copyMailButton.setVisible(false);
			return;
		} else {
			supportMailField.setVisible(true);
			copyMailButton.setVisible(true);
		}

		// Each field from here on is written only when its getter returns a value: non-null, or
		// not -1 for the license type number. Otherwise the field keeps whatever text an earlier
		// refresh left in it.
		String supId = licenseChecker.getActivationCode();
		if (supId != null) {
			supportIdField.setText(supId);
		}

		String usrMail = licenseChecker.getUserId();
		if (usrMail != null) {
			userMailField.setText(usrMail);
		}

		int licenseId = licenseChecker.getLicenseType();
		if (licenseId != -1) {
			licenseIdField.setText(CharTypes.intToString(licenseId));
		}

		// The CalendarDate returned by getDeviceKey is formatted and shown as the last activation.
		CalendarDate deviceKey = licenseChecker.getDeviceKey();
		if (deviceKey != null) {
			lastActivatedField.setText(deviceKey.formatDate());
		}

		// Builds "notBefore - notAfter", leaving a missing end blank. For example, notBefore text
		// A with a null notAfter gives "A - ". If getDeviceInfo returns null, the field is not
		// touched.
		Validity isValidDate = licenseChecker.getDeviceInfo();
		if (isValidDate != null) {
			String nafVal = isValidDate.getNotAfterText();
			String nbfVal = isValidDate.getNotBeforeText();
			StringBuilder startDate = new StringBuilder();
			if (nbfVal != null) {
				startDate.append(nbfVal);
			}
			startDate.append(" - ");
			if (nafVal != null) {
				startDate.append(nafVal);
			}
			validityField.setText(startDate.toString());
		}

		StringBuilder installedPlugins = new StringBuilder();

		// The type text is built in order: TreeViews, the license type, "N.x" for the major
		// version, a personal or group label, and a subscription label when set. With a null type,
		// major version 3, personal and no subscription, it reads "TreeViews 3.x , " followed by
		// the personal label.
		LicenseAttributes lic = licenseChecker.getProductInfo();
		if (lic != null) {
			boolean isPersonal = lic.isPersonal();
			int majorVersion = lic.getMajorVersion();
			LicenseType licenseType = lic.getType();
			boolean isUpgrade = lic.isSubscription();

			installedPlugins.append("TreeViews");
			if (licenseType != null) {
				installedPlugins.append(" " + licenseType.toString());
			}
			if (majorVersion != -1) {
				installedPlugins.append(" " + CharTypes.intToString(majorVersion) + ".x");
			}
			if (isPersonal) {
				installedPlugins.append(" , " + helpMessages.localize("個人ライセンス", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/PersonalLicense"));
			} else {
				installedPlugins.append(" , " + helpMessages.localize("団体ライセンス", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/GroupLicense"));
			}
			if (isUpgrade) {
				installedPlugins.append(" , " + helpMessages.localize("サブスクリプション", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/Subscription"));
			}
		}
		// When getProductInfo returns null the builder is empty, so this clears the field instead
		// of leaving old text.
		licenseTypeField.setText(installedPlugins.toString());
	}

	/**
	 * Resets lc from the SPI file path, verifies it, and appends to infoStr either a localized
	 * explanation of the caught failure or the manager's description. Returns true only when
	 * verify throws none of the exceptions caught here.
	 */
	private static boolean validateLicense(ActivationManager lc, StringBuilder infoStr, boolean appendActivationInfo) {
		// reset comes before verify on every call, so each check starts from the SPI file path
		// rather than the previous call's state.
		lc.reset(AppEnvironment.getSpiFilePath());

		// Every catch branch sets this flag, and the method returns false if any of them ran.
		boolean isInvalid = false;
		try {
			lc.verify();
		} catch (DeviceChangedException e) {
			infoStr.append(helpMessages.localize("ライセンス有効化時と異なる機器構成が検出されました。",
					"Dialogs/Messages/Exceptions/DeviceIDChangedException/Message"));
			isInvalid = true;
		} catch (SupportInfoException e) {
			infoStr.append(String.format(helpMessages.localize("ライセンスは失効しています。(%s)", "Dialogs/Messages/Exceptions/LicenseExpiredException/Message"),
					e.getMessage()));
			isInvalid = true;
		} catch (BadPayloadException | InvalidActivationInfoException | SupportStoreMissingException | RegistrationFailedException e) {
			infoStr.append(String.format(helpMessages.localize("ライセンス情報が読み込めませんでした。\n" + "ライセンスのアクティベーション(有効化)が行われていないか、情報が壊れています。\n" + "(%s)",
					"Dialogs/Messages/Exceptions/LicenseDException/Message"), e.getMessage()));
			// Append the expiry date and remaining days of the trial period
			String copyPath = AppEnvironment.getSystemHome() + "docs/copyright.txt";
			LicenseChecker lcl = new LicenseChecker();
			lcl.setDateString(licensePath);
			lcl.setLicenseKey(copyPath);
			// Both strings stay empty when no expiry date is found. The trial sentence is still
			// appended, with its date and day count left blank.
			String tempDate = "";
			String tempDt = "";
			int period;
			final CalendarDate tempDt1 = lcl.getExpiryDate();
			if (tempDt1 != null) {

				final long expiryDateMilliSec = tempDt1.getEpochMillis();
				tempDate = tempDt1.formatDate();
				final CalendarDate tempDt2 = new CalendarDate();
				final long todayAsMilliSec = tempDt2.getEpochMillis();
				// daysBetween receives the expiry time and today's time in epoch milliseconds, and
				// the result is shown as the number of remaining days.
				period = LicenseChecker.daysBetween(expiryDateMilliSec, todayAsMilliSec);
				tempDt = CharTypes.intToString(period);
			}
			infoStr.append("\n\n");
			infoStr.append("Trial of paid functions will be expired at : " + tempDate + ", Remains " + tempDt + " day(s).");

			isInvalid = true;

		} catch (UserIdMissingException e) {
			infoStr.append(String.format(helpMessages.localize("ライセンスのユーザ情報が不足しています。\n(%s)",
					"Dialogs/Messages/Exceptions/SupportUserIDNotRegisteredException/Message"), e.getMessage()));
			isInvalid = true;
		} catch (UserIdHashMismatchException e) {
			infoStr.append(String.format(helpMessages.localize(
					"ライセンスのユーザ情報がローカルに保存されたサポート情報と一致しません。\n" + "新しいユーザ情報を入力してアクティベーションしなおしてください。\n" + "(%s)",
					"Dialogs/Messages/Exceptions/SupportUserIDNotMatchedException/Message"), e.getMessage()));
			isInvalid = true;
		}

		if (isInvalid) {
			return false;
		}

		// Reached only when verify threw none of the caught exceptions. The manager's description
		// is appended with its flag set to true.
		infoStr.append(LicenseInfo.describe(lc, true));

		return true;
	}

	/**
	 * Opens a new modal activation dialog centred on this one. Because it is modal, setVisible
	 * blocks until the user closes it. If activation succeeded, the entered mail address goes into
	 * the user mail field. The whole dialog is then reloaded from the manager, which may overwrite
	 * or clear that field.
	 */
	public final void showActivationDialog() {
		final TWMLicenseActivationDialog activationDialog = new TWMLicenseActivationDialog();

		activationDialog.setModal(true);
		activationDialog.setLocationRelativeTo(dialog);

		activationDialog.setVisible(true);

		if (activationDialog.isActivated()) {
			userMailField.setText(activationDialog.getMailAddress());
		}

		refreshLicenseInfo();
	}
}
