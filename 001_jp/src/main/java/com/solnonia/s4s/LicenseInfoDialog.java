/*
 * Builds a Swing dialog that shows the stored license's details and offers activation, EULA,
 * purchase, support page and close actions. Each setVisible(true) calls refreshLicenseInfo, which
 * reloads the license file into the SupportInfoManager and checks it through verifyLicense. On
 * success it fills the read-only fields from the manager; on failure it blanks them and shows a
 * default license type text. Verification failures become localized messages in the text area, and
 * when the license cannot be read or is not activated, the trial expiry date and remaining days
 * are appended. Button handlers are separate listener classes that reach back into the
 * package-visible fields thisDialog, supportIdField and supportMailField and the static
 * licenseMenuResource bundle.
 */
package com.solnonia.s4s;

import java.awt.Color;
import java.awt.Dimension;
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.TrialPeriod;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.core.license.LicenseDetail;
import jp.or.solnonia.common.core.license.LicenseOwner;
import jp.or.solnonia.common.license.LicenseUtil;
import jp.or.solnonia.common.core.license.ProductVersion;
import jp.or.solnonia.common.core.license.activation.DeviceIdChangedException;
import jp.or.solnonia.common.core.license.activation.LicenseDataException;
import jp.or.solnonia.common.core.license.activation.LicenseNotActivatedException;
import jp.or.solnonia.common.activation.SupportInfoManager;
import jp.or.solnonia.common.core.license.activation.SupportUserIdNotMatchedException;
import jp.or.solnonia.common.core.license.activation.SupportUserIdNotRegisteredException;
import jp.or.solnonia.common.core.license.errors.LicenseExpiredException;
import jp.or.solnonia.common.core.license.errors.LicenseFormatException;
import jp.or.solnonia.common.core.license.errors.LicenseReadException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.util.TextUtils;

/**
 * ライセンス登録情報を表示するダイアログです。
 */
public final class LicenseInfoDialog extends JDialog {
  /**
   * Read-only text area holding the failure message or license text built by verifyLicense; its
   * whole text is replaced on every refresh.
   */
  private JTextArea infoArea = new JTextArea();
  /**
   * Package-visible self reference, used by CloseDialogListener to hide the dialog and by
   * showActivationDialog to position the child dialog.
   */
  final LicenseInfoDialog thisDialog = this;
  /**
   * One manager reused across refreshes; verifyLicense reloads it from the license path each time,
   * so its getters reflect the latest load.
   */
  private SupportInfoManager license = new SupportInfoManager();
  private boolean loaded = false;
  /**
   * Shared with the listener classes for labels, messages and the purchase address; resolved once
   * when the class initializes.
   */
  static MessageBundle licenseMenuResource = Logger.getInstance().getResources().getBundle(
      "/Main/Desktop/MenuBar/Help/LicenseInfo/");
  static {
    Logger.getInstance().getResources().getBundle(
        "/Main/Desktop/MenuBar/Help/ProductSite");
  }
  /**
   * Common dialog words; only the close button's label is read from it.
   */
  private static MessageBundle wordsResource = Logger.getInstance().getResources().getBundle(
      "/Main/Dialogs/Words/");
  /**
   * Package-visible so CopySupportIdListener can read its text.
   */
  JTextField supportIdField;
  private JTextField userMailField;
  private JTextField licenseIdField;
  private JTextField licenseTypeField;
  private JTextField lastActivatedField;
  private JTextField validityField;
  /**
   * Package-visible so CopyMailAddressListener can read its text; hidden together with the copy
   * button when verification fails.
   */
  JTextField supportMailField;
  /**
   * Kept as a field, unlike the other buttons, because refreshLicenseInfo toggles its visibility
   * along with the support mail field.
   */
  private JButton copyMailButton = null;
  /**
   * Static, so a value set through setSupportUserId applies to every dialog instance; it is handed
   * to TrialPeriod when the license cannot be read and stays null until set.
   */
  private static String supportUserId;

  /**
   * 試用期間の確認に使用するサポートユーザID を指定します。
   * 
   * @param _id サポートユーザID
   */
  public static void setSupportUserId(String _id) {
    supportUserId = _id;
  }

  /**
   * ライセンス登録情報ダイアログのインスタンスを生成します。
   */
  public LicenseInfoDialog() {
    // Closing the window only hides it, keeping the instance for reuse; the next setVisible(true)
    // refreshes its contents.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

    // 初期ダイアログサイズ
    final float xRatio = Logger.getScaleFactor();
    final Dimension dimension = new Dimension((int) (500 * xRatio),
        (int) (300 * xRatio));

    // Fixed pixel bounds are set before centering, because setLocationRelativeTo positions the
    // window using its current size.
    setBounds(0, 0, 872, 478);

    setLocationRelativeTo(getParent());

    setTitle(licenseMenuResource.getText("ライセンス情報", "Dialogs/LicenseInfoDialog/Title"));

    setIconImage(DrawingUtils.getLogoImage());

    GridBagLayout gbl_contentPane = new GridBagLayout();
    // Column 0 holds labels at natural width while column 1 takes all extra width; rows 4 and 8
    // (validity and the text area) split extra height equally.
    gbl_contentPane.columnWeights = new double[] { 0.0, 1.0 };
    gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 0.0,
        0.0, 0.0, 1.0, 0.0 };
    getContentPane().setLayout(gbl_contentPane);

    // Rows 0 to 6 each pair a left-anchored label in column 0 with a read-only field or box in
    // column 1; column 1 uses a right inset of 0 so its contents reach the dialog edge.
    JLabel label_3 = new JLabel(licenseMenuResource.getText("ライセンスの種類",
        "Dialogs/LicenseInfoDialog/lbLicenseType"));
    GridBagConstraints gbc_label_3 = new GridBagConstraints();
    gbc_label_3.anchor = GridBagConstraints.WEST;
    gbc_label_3.insets = new Insets(0, 5, 5, 5);
    gbc_label_3.gridx = 0;
    gbc_label_3.gridy = 0;
    getContentPane().add(label_3, gbc_label_3);

    licenseTypeField = new JTextField();
    licenseTypeField.setBackground(Color.WHITE);
    licenseTypeField.setEditable(false);
    GridBagConstraints gbc_textField_2 = new GridBagConstraints();
    gbc_textField_2.insets = new Insets(0, 5, 5, 0);
    gbc_textField_2.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField_2.gridx = 1;
    gbc_textField_2.gridy = 0;
    getContentPane().add(licenseTypeField, gbc_textField_2);
    // The column count only sets the preferred width; the HORIZONTAL fill still stretches the
    // field across column 1.
    licenseTypeField.setColumns(10);

    JLabel label_4 = new JLabel(licenseMenuResource.getText("ライセンスID",
        "Dialogs/LicenseInfoDialog/lbLicenseID"));
    GridBagConstraints gbc_label_4 = new GridBagConstraints();
    gbc_label_4.anchor = GridBagConstraints.WEST;
    gbc_label_4.insets = new Insets(0, 5, 5, 5);
    gbc_label_4.gridx = 0;
    gbc_label_4.gridy = 1;
    getContentPane().add(label_4, gbc_label_4);

    licenseIdField = new JTextField();
    licenseIdField.setBackground(Color.WHITE);
    licenseIdField.setEditable(false);
    GridBagConstraints gbc_textField_3 = new GridBagConstraints();
    gbc_textField_3.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField_3.insets = new Insets(0, 5, 5, 0);
    gbc_textField_3.gridx = 1;
    gbc_textField_3.gridy = 1;
    getContentPane().add(licenseIdField, gbc_textField_3);
    licenseIdField.setColumns(10);

    JLabel lblNewLabel_1 = new JLabel(licenseMenuResource.getText("サポートID",
        "Dialogs/LicenseInfoDialog/lbSupportID"));
    GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
    gbc_lblNewLabel_1.anchor = GridBagConstraints.WEST;
    gbc_lblNewLabel_1.insets = new Insets(0, 5, 5, 5);
    gbc_lblNewLabel_1.gridx = 0;
    gbc_lblNewLabel_1.gridy = 2;
    getContentPane().add(lblNewLabel_1, gbc_lblNewLabel_1);

    // A horizontal box lets the support ID field and its copy button share one grid cell, the
    // field stretching while the button keeps its preferred size.
    Box supportIdBox = Box.createHorizontalBox();
    GridBagConstraints gbc_supportIdBox = new GridBagConstraints();
    gbc_supportIdBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_supportIdBox.insets = new Insets(0, 5, 5, 0);
    gbc_supportIdBox.gridx = 1;
    gbc_supportIdBox.gridy = 2;
    getContentPane().add(supportIdBox, gbc_supportIdBox);

    JButton copySupportIdButton = new JButton(licenseMenuResource.getText("コピー",
        "Dialogs/LicenseInfoDialog/lbSupportID/BtnCopy"));
    // Attaching the listener before the field is created works because the listener reads
    // supportIdField only when clicked.
    copySupportIdButton.addActionListener(new CopySupportIdListener(this));

    supportIdField = new JTextField();
    supportIdField.setBackground(Color.WHITE);
    supportIdBox.add(supportIdField);
    supportIdField.setEditable(false);
    supportIdField.setColumns(10);

    supportIdBox.add(copySupportIdButton);

    JLabel label_1 = new JLabel(licenseMenuResource.getText("お客様メールアドレス",
        "Dialogs/LicenseInfoDialog/lbUserMailAddr"));
    GridBagConstraints gbc_label_1 = new GridBagConstraints();
    gbc_label_1.anchor = GridBagConstraints.WEST;
    gbc_label_1.fill = GridBagConstraints.HORIZONTAL;
    gbc_label_1.insets = new Insets(0, 5, 5, 5);
    gbc_label_1.gridx = 0;
    gbc_label_1.gridy = 3;
    getContentPane().add(label_1, gbc_label_1);

    userMailField = new JTextField();
    userMailField.setBackground(Color.WHITE);
    GridBagConstraints gbc_textField_1 = new GridBagConstraints();
    gbc_textField_1.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField_1.insets = new Insets(0, 5, 5, 0);
    gbc_textField_1.gridx = 1;
    gbc_textField_1.gridy = 3;
    getContentPane().add(userMailField, gbc_textField_1);
    userMailField.setEditable(false);
    // A larger column hint than the other fields widens the preferred size so a mail address fits.
    userMailField.setColumns(32);

    JLabel label_2 = new JLabel(licenseMenuResource.getText("有効期間",
        "Dialogs/LicenseInfoDialog/lbTermOfValidity"));
    GridBagConstraints gbc_label_2 = new GridBagConstraints();
    gbc_label_2.anchor = GridBagConstraints.WEST;
    gbc_label_2.insets = new Insets(0, 5, 5, 5);
    gbc_label_2.gridx = 0;
    gbc_label_2.gridy = 4;
    getContentPane().add(label_2, gbc_label_2);

    GridBagConstraints gbc_textField = new GridBagConstraints();
    gbc_textField.insets = new Insets(0, 5, 5, 0);
    gbc_textField.fill = GridBagConstraints.BOTH;
    gbc_textField.gridx = 1;
    gbc_textField.gridy = 4;

    // Row 4 carries a row weight of 1.0, but this field fills only horizontally, so it stays one
    // line high, centered in the taller row.
    validityField = new JTextField();
    validityField.setBackground(Color.WHITE);
    validityField.setEditable(false);
    GridBagConstraints gbc_textField_5 = new GridBagConstraints();
    gbc_textField_5.insets = new Insets(0, 5, 5, 0);
    gbc_textField_5.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField_5.gridx = 1;
    gbc_textField_5.gridy = 4;
    getContentPane().add(validityField, gbc_textField_5);
    validityField.setColumns(10);

    JLabel label_6 = new JLabel(licenseMenuResource.getText("最終アクティベーション",
        "Dialogs/LicenseInfoDialog/lbLastActivated"));
    GridBagConstraints gbc_label_6 = new GridBagConstraints();
    gbc_label_6.anchor = GridBagConstraints.WEST;
    gbc_label_6.insets = new Insets(0, 5, 5, 5);
    gbc_label_6.gridx = 0;
    gbc_label_6.gridy = 5;
    getContentPane().add(label_6, gbc_label_6);

    lastActivatedField = new JTextField();
    lastActivatedField.setBackground(Color.WHITE);
    lastActivatedField.setEditable(false);
    GridBagConstraints gbc_textField_4 = new GridBagConstraints();
    gbc_textField_4.anchor = GridBagConstraints.NORTH;
    gbc_textField_4.insets = new Insets(0, 5, 5, 0);
    gbc_textField_4.fill = GridBagConstraints.HORIZONTAL;
    gbc_textField_4.gridx = 1;
    gbc_textField_4.gridy = 5;
    getContentPane().add(lastActivatedField, gbc_textField_4);
    lastActivatedField.setColumns(10);

    JLabel lblNewLabel = new JLabel(licenseMenuResource.getText("サポートメールアドレス",
        "Dialogs/LicenseInfoDialog/lbSupportMailAddr"));
    GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
    gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
    gbc_lblNewLabel.insets = new Insets(0, 5, 5, 5);
    gbc_lblNewLabel.gridx = 0;
    gbc_lblNewLabel.gridy = 6;
    getContentPane().add(lblNewLabel, gbc_lblNewLabel);

    Box supportMailBox = Box.createHorizontalBox();
    GridBagConstraints gbc_supportMailBox = new GridBagConstraints();
    gbc_supportMailBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_supportMailBox.insets = new Insets(0, 5, 5, 0);
    gbc_supportMailBox.gridx = 1;
    gbc_supportMailBox.gridy = 6;
    getContentPane().add(supportMailBox, gbc_supportMailBox);

    supportMailField = new JTextField();
    supportMailField.setBackground(Color.WHITE);
    supportMailField.setEditable(false);
    // Fixed text rather than data from the license; refreshes change only its visibility.
    supportMailField.setText("tv-support1@vendor.example");
    supportMailBox.add(supportMailField);
    supportMailField.setColumns(10);

    // Reuses the support ID copy label key, so both copy buttons show the same translated text.
    copyMailButton = new JButton(licenseMenuResource.getText("コピー",
        "Dialogs/LicenseInfoDialog/lbSupportID/BtnCopy"));
    copyMailButton.addActionListener(new CopyMailAddressListener(this));
    supportMailBox.add(copyMailButton);

    Box verticalBox = Box.createVerticalBox();
    GridBagConstraints gbc_verticalBox = new GridBagConstraints();
    gbc_verticalBox.insets = new Insets(0, 0, 5, 0);
    gbc_verticalBox.fill = GridBagConstraints.VERTICAL;
    gbc_verticalBox.gridx = 1;
    gbc_verticalBox.gridy = 7;
    getContentPane().add(verticalBox, gbc_verticalBox);

    // Row 8 has weight 1.0, so the scrollable text area absorbs extra height when the dialog is
    // resized.
    JScrollPane scrollPane = new JScrollPane();
    GridBagConstraints gbc_scrollPane = new GridBagConstraints();
    gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
    gbc_scrollPane.fill = GridBagConstraints.BOTH;
    gbc_scrollPane.gridx = 1;
    gbc_scrollPane.gridy = 8;
    getContentPane().add(scrollPane, gbc_scrollPane);

    infoArea.setEditable(false);
    scrollPane.add(infoArea);

    scrollPane.setViewportView(infoArea);

    // The button row spans both columns and is anchored east, so buttons sit at the right edge at
    // their preferred widths.
    Box buttonBox = Box.createHorizontalBox();
    GridBagConstraints gbc_buttonPane = new GridBagConstraints();
    gbc_buttonPane.anchor = GridBagConstraints.EAST;
    gbc_buttonPane.gridwidth = 2;
    gbc_buttonPane.gridx = 0;
    gbc_buttonPane.gridy = 9;
    getContentPane().add(buttonBox, gbc_buttonPane);

    JButton showEulaButton = new JButton(licenseMenuResource.getText("使用許諾契約の表示",
        "Dialogs/LicenseInfoDialog/BtnShowEULA"));
    showEulaButton.addActionListener(new ShowEulaListener(this));

    JButton licenseRegisterButton = new JButton(licenseMenuResource.getText(
        "ライセンスのアクティベーション(有効化)",
        "Dialogs/LicenseInfoDialog/btnActivateLicense"));
    licenseRegisterButton.addActionListener(new ActivateLicenseListener(this));

    // Display order left to right is activation, EULA, purchase, support page, close, which
    // differs from the order the buttons are created in.
    buttonBox.add(licenseRegisterButton);
    buttonBox.add(showEulaButton);

    JButton licenseBuyButton = new JButton(licenseMenuResource.getText("ライセンスの購入",
        "Dialogs/LicenseInfoDialog/BtnBuyLicense"));
    licenseBuyButton.addActionListener(new BuyLicenseListener(this));
    buttonBox.add(licenseBuyButton);

    // The close label comes from the words bundle rather than the license menu bundle.
    JButton cancelButton = new JButton(wordsResource.getText("閉じる", "Close"));
    cancelButton.addActionListener(new CloseDialogListener(this));

    JButton supportPageButton = new JButton(licenseMenuResource.getText(
        "サポートページ", "Dialogs/LicenseInfoDialog/btnSupportPage"));
    supportPageButton.addActionListener(new SupportPageListener(this));
    buttonBox.add(supportPageButton);
    buttonBox.add(cancelButton);

    addComponentListener(new FocusOnShowAdapter2(this));
    addKeyListener(new LicenseKeyAdapter(this));
  }

  @Override
  public final void setVisible(boolean _visible) {
    // Refreshing before super.setVisible makes every display reflect the license file's current
    // state; hiding skips the reload.
    if (_visible) {
      refreshLicenseInfo();
    }
    super.setVisible(_visible);
  }

  /**
   * On success each field is set only when its getter returns non-null (or not -1), so a field
   * whose value is absent keeps the text from the previous refresh.
   */
  private void refreshLicenseInfo() {
    StringBuilder sb = new StringBuilder();
    // verifyLicense fills sb with either a failure message or the license text and returns whether
    // the license verified.
    boolean verified = verifyLicense(license, sb, false);

    // Set before the branch so failure messages are shown even when every field is cleared.
    infoArea.setText(sb.toString());

    if (!verified) {
      this.supportIdField.setText("");
      this.userMailField.setText("");
      this.licenseIdField.setText("");
      // The default type text is shown whenever verification fails, whatever the cause.
      this.licenseTypeField.setText(licenseMenuResource.getText("TreeViews Free 1.0 (有償版ライセンスなし)",
          "Dialogs/LicenseInfoDialog/lbLicenseType/Types/Default"));
      this.lastActivatedField.setText("");
      this.validityField.setText("");
      // Hiding the mail field and its button together empties the support mail row for unverified
      // licenses; the success path below must show both again.
      supportMailField.setVisible(false);
      copyMailButton.setVisible(false);
      return; // Not activated license.
    }

    // Restores visibility that an earlier failed refresh may have removed.
    supportMailField.setVisible(true);
    copyMailButton.setVisible(true);

    // The value from getEncodedActivation is what the support ID field displays.
    String supportId = license.getEncodedActivation();
    if (supportId != null) {
      supportIdField.setText(supportId);
    }

    String mailAddr = license.getUserId();
    if (mailAddr != null) {
      userMailField.setText(mailAddr);
    }

    // -1 is treated as absent and leaves the field untouched; any other value, such as 3, is
    // converted by TextUtils.intToString into the license ID field.
    int lid = license.getLicenseType();
    if (lid != -1) {
      licenseIdField.setText(TextUtils.intToString(lid));
    }

    // getKeyMaterial supplies the date shown as last activation, formatted with toDisplayString.
    CalendarDate lastActivated = license.getKeyMaterial();
    if (lastActivated != null) {
      lastActivatedField.setText(lastActivated.toDisplayString());
    }

    // Validity is shown as start, a spaced dash, then end, with a missing side left blank; start S
    // and end E give "S - E", and a null end gives "S - ".
    LicenseOwner o = license.getDeviceId();
    if (o != null) {
      String un = o.getEnd();
      String cn = o.getStart();
      StringBuilder sbo = new StringBuilder();
      if (cn != null) {
        sbo.append(cn);
      }
      sbo.append(" - ");
      if (un != null) {
        sbo.append(un);
      }
      validityField.setText(sbo.toString());
    }

    // Type text is the fixed product name, then the product version if present, then the major
    // version with ".x", then the personal or group label, then the subscription label if set;
    // major version 2, personal, no subscription and null product version give the name plus " 2.x
    // , " and the personal label.
    StringBuilder stype = new StringBuilder();
    // When getCertificate returns null, stype stays empty and the license type field is cleared
    // even though verification succeeded.
    LicenseDetail ld = license.getCertificate();
    if (ld != null) {
      boolean pp = ld.isPersonal();
      int lv = ld.getMajorVersion();
      ProductVersion pv = ld.getProductVersion();
      boolean subs = ld.isSubscription();
      stype.append("TreeViews");
      if (pv != null) {
        stype.append(" " + pv.toString());
      }
      if (lv != -1) {
        stype.append(" " + TextUtils.intToString(lv) + ".x");
      }
      if (pp) {
        stype.append(" , " + licenseMenuResource.getText("個人ライセンス",
            "Dialogs/LicenseInfoDialog/lbLicenseType/Types/PersonalLicense"));
      } else {
        stype.append(" , " + licenseMenuResource.getText("団体ライセンス",
            "Dialogs/LicenseInfoDialog/lbLicenseType/Types/GroupLicense"));
      }
      if (subs) {
        stype.append(" , "
            + licenseMenuResource.getText("サブスクリプション",
                "Dialogs/LicenseInfoDialog/lbLicenseType/Types/Subscription"));
      }
    }
    licenseTypeField.setText(stype.toString());
  }

  /**
   * Appends to _sb rather than clearing it, so the caller passes a fresh builder. Each caught
   * exception is mapped to a localized message and yields false; only when verify throws none of
   * them are the license text and true returned.
   */
  private static boolean verifyLicense(SupportInfoManager _mgr,
      StringBuilder _sb, boolean _rl) {
    boolean corrupted = false;
    // loadLicense runs outside the try, so any exception it throws is not turned into a message
    // and propagates to refreshLicenseInfo and setVisible.
    _mgr.loadLicense(Logger.getLicensePath());
    try {
      _mgr.verify();
    } catch (DeviceIdChangedException e) {
      // A device configuration different from the one at activation makes the license count as not
      // verified.
      _sb.append(licenseMenuResource.getText(
          "ライセンス有効化時と異なる機器構成が検出されました。",
          "Dialogs/Messages/Exceptions/DeviceIDChangedException/Message"));
      corrupted = true;
    } catch (LicenseExpiredException e) {
      // The exception message fills the single %s; a translation with a second format specifier
      // would make String.format throw.
      _sb.append(String.format(licenseMenuResource.getText(
          "ライセンスは失効しています。(%s)",
          "Dialogs/Messages/Exceptions/LicenseExpiredException/Message"),
          e.getMessage()));
      corrupted = true;
    } catch (LicenseReadException | LicenseFormatException
        | LicenseDataException | LicenseNotActivatedException e) {
      // Unreadable, malformed, bad-data and not-activated licenses all take this branch, the only
      // one that also reports trial status.
      _sb.append(String
          .format(
              licenseMenuResource
                  .getText("ライセンス情報が読み込めませんでした。\nライセンスのアクティベーション(有効化)が行われていないか、情報が壊れています。\n(%s)",
                      "Dialogs/Messages/Exceptions/LicenseDException/Message"),
              e.getMessage()));

      // 未登録時は試用期間の残り日数を表示する
      String copyrightFilePath = Logger.getSystemPath() + "docs/copyright.txt";
      TrialPeriod period = new TrialPeriod();
      period.setUserId(supportUserId);

      period.load(copyrightFilePath);
      // A null expiry date leaves both values empty, giving "expired at : , Remains  day(s).".
      // Otherwise the expiry time is passed to daysBetween before today's time.
      CalendarDate date = period.getExpiryDate();
      String strVal = "";
      String remainVal = "";

      if (date != null) {
        strVal = date.toDisplayString();
        CalendarDate today = new CalendarDate();
        int remain = TrialPeriod.daysBetween(date.getTime(), today.getTime());
        remainVal = TextUtils.intToString(remain);
      }

      // The trial line is English only, not taken from the bundle, and follows a blank line after
      // the localized message.
      _sb.append("\n\n");
      _sb.append("Trial of paid functions will be expired at : " + strVal
          + ", Remains " + remainVal + " day(s).");

      corrupted = true;
    } catch (SupportUserIdNotRegisteredException e) {
      // Missing user information and a mismatch with locally stored support information get
      // separate messages; the mismatch text asks the user to activate again.
      _sb.append(String
          .format(
              licenseMenuResource
                  .getText("ライセンスのユーザ情報が不足しています。\n(%s)",
                      "Dialogs/Messages/Exceptions/SupportUserIDNotRegisteredException/Message"),
              e.getMessage()));
      corrupted = true;
    } catch (SupportUserIdNotMatchedException e) {
      _sb.append(String
          .format(
              licenseMenuResource
                  .getText("ライセンスのユーザ情報がローカルに保存されたサポート情報と一致しません。\n"
                          + "新しいユーザ情報を入力してアクティベーションしなおしてください。\n"
                          + "(%s)",
                      "Dialogs/Messages/Exceptions/SupportUserIDNotMatchedException/Message"),
              e.getMessage()));
      corrupted = true;
    }

    // A caught exception returns false without the license text, so the text area holds either an
    // error message or the license text, not both.
    if (corrupted) {
      return false;
    } else {
      // On success the output of buildLicenseText, called with true, becomes the whole text area
      // content.
      _sb.append(LicenseUtil.buildLicenseText(_mgr, true));
      return true;
    }
  }

  /**
   * Opens the activation dialog, copies the entered mail address on success, then refreshes
   * regardless of the outcome.
   */
  public final void showActivationDialog() {

    TWMLicenseActivationDialog dialog =
        new TWMLicenseActivationDialog();
    // Modality must be set before setVisible so the call blocks and isActivated is checked only
    // after the user closes the dialog.
    dialog.setModal(true);
    dialog.setLocationRelativeTo(thisDialog);
    dialog.setVisible(true);

    if (dialog.isActivated()) {
      // This value survives the refresh below only when the license then verifies and getUserId
      // returns null; otherwise the refresh overwrites or clears it.
      this.userMailField.setText(dialog.getMailAddress());
    }

    // 表示を更新する
    refreshLicenseInfo();
  }

}
