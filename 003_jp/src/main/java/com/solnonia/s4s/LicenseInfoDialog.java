/*
 * Builds a read-only dialog that shows the stored license: its type, ID, support ID, user mail,
 * validity, last activation and a support address. Below these sit a scrollable message area and a
 * row of buttons, each wired to its own listener class. Every time the dialog is shown, setVisible
 * calls refreshFields, which calls checkLicense to validate one shared LicenseRecord and write
 * either a license summary or a failure reason. On failure the fields are cleared and the support
 * mail row is hidden; for missing or unreadable license data the message also gives the trial
 * expiry, which depends on the static pendingPath. activateLicense runs the activation dialog and
 * then refreshes again.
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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.gantt.CalendarDate;
import jp.or.solnonia.common.key.LicenseFlags;
import jp.or.solnonia.common.key.LicenseType;
import jp.or.solnonia.common.key.LicenseUtils;
import jp.or.solnonia.common.core.key.store.DeviceIdChangedException;
import jp.or.solnonia.common.core.key.store.LicenseDataException;
import jp.or.solnonia.common.core.key.store.LicenseFileException;
import jp.or.solnonia.common.core.key.store.LicenseRecord;
import jp.or.solnonia.common.core.key.store.SupportUserIdNotMatchedException;
import jp.or.solnonia.common.core.key.store.SupportUserIdNotRegisteredException;
import jp.or.solnonia.common.core.key.verify.InvalidLicenseKeyException;
import jp.or.solnonia.common.core.key.verify.LicenseExpiredException;
import jp.or.solnonia.common.core.key.verify.LicenseKeyFormatException;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.treeviews.TrialPeriod;
import jp.or.solnonia.common.ui.text.MessageBundle;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.ValidityPeriod;

public final class LicenseInfoDialog extends JDialog {
  /**
   * This bundle is static and package-visible so that the purchase and support-page listeners read
   * their link texts from the same bundle the dialog uses for its labels.
   */
  static MessageBundle licenseInfoBundle = AppEnv.getUiResources().getMessages().getBundle(
      "/Main/Desktop/MenuBar/Help/LicenseInfo/");
  private static MessageBundle wordsBundle;
  JTextField supportIdField;
  private JTextArea messageArea = new JTextArea();
  /**
   * activateLicense uses this reference to position the activation dialog relative to this dialog.
   */
  final LicenseInfoDialog self = this;
  /**
   * A single record is reused by every refresh; on each call checkLicense sets its SPI file path
   * again and validates it again.
   */
  private LicenseRecord license = new LicenseRecord();
  private boolean initialized = false;
  private JTextField userMailField;
  private JTextField licenseIdField;
  private JTextField licenseTypeField;
  private JTextField lastActivatedField;
  private JTextField validityField;
  JTextField supportMailField;
  /**
   * Created in the constructor. It is hidden together with supportMailField whenever validation
   * fails and shown again when it succeeds.
   */
  private JButton copyMailButton = null;
  /**
   * Static, so one value serves every dialog instance. checkLicense passes it to TrialPeriod as
   * the data path, and it stays null until setPendingPath is called.
   */
  private static String pendingPath;
  
  static {
    AppEnv.getUiResources().getMessages().getBundle("/Main/Desktop/MenuBar/Help/ProductSite");
    wordsBundle = AppEnv.getUiResources().getMessages().getBundle("/Main/Dialogs/Words/");
    
    pendingPath = null;
  }
  
  /**
   * Call this before the dialog is shown, because the trial expiry line is computed during the
   * refresh that setVisible(true) triggers.
   */
  public static void setPendingPath(String path) {
    pendingPath = path;
  }
  
  public LicenseInfoDialog() {
    // 1 is WindowConstants.HIDE_ON_CLOSE. Closing only hides the dialog instead of disposing of
    // it, so it can be shown and refreshed again.
    setDefaultCloseOperation(1);
    
    float scale = AppEnv.getUiScale();
    Dimension localDimension = new Dimension((int)(500.0F * scale), (int)(300.0F * scale));
    
    // The bounds are a fixed 872 by 478 pixels, and the dialog is then placed relative to its
    // parent window.
    setBounds(0, 0, 872, 478);
    setLocationRelativeTo(getParent());
    setTitle(licenseInfoBundle.getText("ライセンス情報", "Dialogs/LicenseInfoDialog/Title"));
    setIconImage(WindowStyle.getAppIcon());
    
    GridBagLayout localGridBagLayout1 = new GridBagLayout();
    // Column 0 holds the labels at their preferred width, and column 1, with weight 1, takes all
    // extra width. Rows 4 (validity) and 8 (message area) carry the vertical weight, so when the
    // dialog is resized only those two rows grow taller.
    localGridBagLayout1.columnWeights = new double[] { 0.0D, 1.0D };
    localGridBagLayout1.rowWeights = new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 0.0D, 
      1.0D, 0.0D };
    getContentPane().setLayout(localGridBagLayout1);
    
    JLabel licenseTypeLabel = new JLabel(licenseInfoBundle.getText("ライセンスの種類", "Dialogs/LicenseInfoDialog/lbLicenseType"));
    GridBagConstraints licenseTypeLabelConstraints = new GridBagConstraints();
    // Anchor 17 is GridBagConstraints.WEST. Every label in column 0 uses it, so the labels line up
    // on the left.
    licenseTypeLabelConstraints.anchor = 17;
    licenseTypeLabelConstraints.insets = new Insets(0, 5, 5, 5);
    licenseTypeLabelConstraints.gridx = 0;
    licenseTypeLabelConstraints.gridy = 0;
    getContentPane().add(licenseTypeLabel, licenseTypeLabelConstraints);
    
    licenseTypeField = new JTextField();
    licenseTypeField.setBackground(Color.WHITE);
    licenseTypeField.setEditable(false);
    GridBagConstraints gbc_licenseTypeField = new GridBagConstraints();
    gbc_licenseTypeField.insets = new Insets(0, 5, 5, 0);
    // Fill 2 is HORIZONTAL: the read-only field stretches across column 1 but keeps its preferred
    // height.
    gbc_licenseTypeField.fill = 2;
    gbc_licenseTypeField.gridx = 1;
    gbc_licenseTypeField.gridy = 0;
    getContentPane().add(licenseTypeField, gbc_licenseTypeField);
    licenseTypeField.setColumns(10);
    
    JLabel licenseIdLabel = new JLabel(licenseInfoBundle.getText("ライセンスID", "Dialogs/LicenseInfoDialog/lbLicenseID"));
    GridBagConstraints gbc_licenseIdLabel = new GridBagConstraints();
    gbc_licenseIdLabel.anchor = 17;
    gbc_licenseIdLabel.insets = new Insets(0, 5, 5, 5);
    gbc_licenseIdLabel.gridx = 0;
    gbc_licenseIdLabel.gridy = 1;
    getContentPane().add(licenseIdLabel, gbc_licenseIdLabel);
    
    licenseIdField = new JTextField();
    licenseIdField.setBackground(Color.WHITE);
    licenseIdField.setEditable(false);
    GridBagConstraints gbc_licenseIdField = new GridBagConstraints();
    gbc_licenseIdField.fill = 2;
    gbc_licenseIdField.insets = new Insets(0, 5, 5, 0);
    gbc_licenseIdField.gridx = 1;
    gbc_licenseIdField.gridy = 1;
    getContentPane().add(licenseIdField, gbc_licenseIdField);
    licenseIdField.setColumns(10);
    
    JLabel supportIdLabel = new JLabel(licenseInfoBundle.getText("サポートID", "Dialogs/LicenseInfoDialog/lbSupportID"));
    GridBagConstraints gbc_supportIdLabel = new GridBagConstraints();
    gbc_supportIdLabel.anchor = 17;
    gbc_supportIdLabel.insets = new Insets(0, 5, 5, 5);
    gbc_supportIdLabel.gridx = 0;
    gbc_supportIdLabel.gridy = 2;
    getContentPane().add(supportIdLabel, gbc_supportIdLabel);
    
    // A grid cell holds only one component, so row 2 puts the support ID field and its copy button
    // side by side in one horizontal box.
    Box box = Box.createHorizontalBox();
    GridBagConstraints gbc_supportIdBox = new GridBagConstraints();
    gbc_supportIdBox.fill = 2;
    gbc_supportIdBox.insets = new Insets(0, 5, 5, 0);
    gbc_supportIdBox.gridx = 1;
    gbc_supportIdBox.gridy = 2;
    getContentPane().add(box, gbc_supportIdBox);
    
    JButton button = new JButton(licenseInfoBundle.getText("コピー", "Dialogs/LicenseInfoDialog/lbSupportID/BtnCopy"));
    button.addActionListener(new CopySupportIdListener(this));
    
    supportIdField = new JTextField();
    supportIdField.setBackground(Color.WHITE);
    box.add(supportIdField);
    supportIdField.setEditable(false);
    supportIdField.setColumns(10);
    box.add(button);
    
    JLabel userMailLabel = new JLabel(licenseInfoBundle.getText("お客様メールアドレス", "Dialogs/LicenseInfoDialog/lbUserMailAddr"));
    GridBagConstraints gbc_userMailLabel = new GridBagConstraints();
    gbc_userMailLabel.anchor = 17;
    gbc_userMailLabel.fill = 2;
    gbc_userMailLabel.insets = new Insets(0, 5, 5, 5);
    gbc_userMailLabel.gridx = 0;
    gbc_userMailLabel.gridy = 3;
    getContentPane().add(userMailLabel, gbc_userMailLabel);
    
    userMailField = new JTextField();
    userMailField.setBackground(Color.WHITE);
    GridBagConstraints gbc_userMailField = new GridBagConstraints();
    gbc_userMailField.fill = 2;
    gbc_userMailField.insets = new Insets(0, 5, 5, 0);
    gbc_userMailField.gridx = 1;
    gbc_userMailField.gridy = 3;
    getContentPane().add(userMailField, gbc_userMailField);
    userMailField.setEditable(false);
    // With 32 columns the mail field has a wider preferred width than the 10-column fields around
    // it.
    userMailField.setColumns(32);
    
    JLabel validityLabel = new JLabel(licenseInfoBundle.getText("有効期間", "Dialogs/LicenseInfoDialog/lbTermOfValidity"));
    GridBagConstraints gbc_validityLabel = new GridBagConstraints();
    gbc_validityLabel.anchor = 17;
    gbc_validityLabel.insets = new Insets(0, 5, 5, 5);
    gbc_validityLabel.gridx = 0;
    gbc_validityLabel.gridy = 4;
    getContentPane().add(validityLabel, gbc_validityLabel);
    
    GridBagConstraints gbc_validityField = new GridBagConstraints();
    gbc_validityField.insets = new Insets(0, 5, 5, 0);
    gbc_validityField.fill = 1;
    gbc_validityField.gridx = 1;
    gbc_validityField.gridy = 4;
    
    validityField = new JTextField();
    validityField.setBackground(Color.WHITE);
    validityField.setEditable(false);
    GridBagConstraints gbc_validityField_1 = new GridBagConstraints();
    gbc_validityField_1.insets = new Insets(0, 5, 5, 0);
    gbc_validityField_1.fill = 2;
    gbc_validityField_1.gridx = 1;
    gbc_validityField_1.gridy = 4;
    getContentPane().add(validityField, gbc_validityField_1);
    validityField.setColumns(10);
    
    JLabel lastActivatedLabel = new JLabel(licenseInfoBundle.getText("最終アクティベーション", "Dialogs/LicenseInfoDialog/lbLastActivated"));
    GridBagConstraints gbc_lastActivatedLabel = new GridBagConstraints();
    gbc_lastActivatedLabel.anchor = 17;
    gbc_lastActivatedLabel.insets = new Insets(0, 5, 5, 5);
    gbc_lastActivatedLabel.gridx = 0;
    gbc_lastActivatedLabel.gridy = 5;
    getContentPane().add(lastActivatedLabel, gbc_lastActivatedLabel);
    
    lastActivatedField = new JTextField();
    lastActivatedField.setBackground(Color.WHITE);
    lastActivatedField.setEditable(false);
    GridBagConstraints gbc_lastActivatedField = new GridBagConstraints();
    // Anchor 11 is NORTH. Because the fill is horizontal, it only affects where the field sits
    // vertically within its row.
    gbc_lastActivatedField.anchor = 11;
    gbc_lastActivatedField.insets = new Insets(0, 5, 5, 0);
    gbc_lastActivatedField.fill = 2;
    gbc_lastActivatedField.gridx = 1;
    gbc_lastActivatedField.gridy = 5;
    getContentPane().add(lastActivatedField, gbc_lastActivatedField);
    lastActivatedField.setColumns(10);
    
    JLabel supportMailLabel = new JLabel(licenseInfoBundle.getText("サポートメールアドレス", "Dialogs/LicenseInfoDialog/lbSupportMailAddr"));
    GridBagConstraints gbc_supportMailLabel = new GridBagConstraints();
    gbc_supportMailLabel.anchor = 17;
    gbc_supportMailLabel.insets = new Insets(0, 5, 5, 5);
    gbc_supportMailLabel.gridx = 0;
    gbc_supportMailLabel.gridy = 6;
    getContentPane().add(supportMailLabel, gbc_supportMailLabel);
    
    Box supportMailBox = Box.createHorizontalBox();
    GridBagConstraints gbc_supportMailBox = new GridBagConstraints();
    gbc_supportMailBox.fill = 2;
    gbc_supportMailBox.insets = new Insets(0, 5, 5, 0);
    gbc_supportMailBox.gridx = 1;
    gbc_supportMailBox.gridy = 6;
    getContentPane().add(supportMailBox, gbc_supportMailBox);
    
    supportMailField = new JTextField();
    supportMailField.setBackground(Color.WHITE);
    supportMailField.setEditable(false);
    // The support address is fixed text. refreshFields only switches this field and its copy
    // button between visible and hidden.
    supportMailField.setText("tv-support1@vendor.example");
    supportMailBox.add(supportMailField);
    supportMailField.setColumns(10);
    copyMailButton = new JButton(licenseInfoBundle.getText("コピー", "Dialogs/LicenseInfoDialog/lbSupportID/BtnCopy"));
    copyMailButton.addActionListener(new CopySupportMailListener(this));
    supportMailBox.add(copyMailButton);
    
    Box messageBox = Box.createVerticalBox();
    GridBagConstraints contentBoxConstraints = new GridBagConstraints();
    contentBoxConstraints.insets = new Insets(0, 0, 5, 0);
    // Fill 3 is VERTICAL. Row 7 holds an empty vertical box between the support mail row and the
    // message area.
    contentBoxConstraints.fill = 3;
    contentBoxConstraints.gridx = 1;
    contentBoxConstraints.gridy = 7;
    getContentPane().add(messageBox, contentBoxConstraints);
    
    JScrollPane contentScrollPane = new JScrollPane();
    GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
    scrollPaneConstraints.insets = new Insets(0, 0, 5, 0);
    scrollPaneConstraints.fill = 1;
    scrollPaneConstraints.gridx = 1;
    scrollPaneConstraints.gridy = 8;
    getContentPane().add(contentScrollPane, scrollPaneConstraints);
    
    messageArea.setEditable(false);
    contentScrollPane.add(messageArea);
    // The message area becomes the scroll pane's viewport view, so long validation or trial text
    // scrolls inside row 8.
    contentScrollPane.setViewportView(messageArea);
    
    Box buttonBox = Box.createHorizontalBox();
    GridBagConstraints actionButtonConstraints = new GridBagConstraints();
    // Anchor 13 is EAST, and gridwidth 2 spans both columns, so the button row sits at the right
    // edge under all the fields.
    actionButtonConstraints.anchor = 13;
    actionButtonConstraints.gridwidth = 2;
    actionButtonConstraints.gridx = 0;
    actionButtonConstraints.gridy = 9;
    getContentPane().add(buttonBox, actionButtonConstraints);
    
    JButton eulaButton = new JButton(licenseInfoBundle.getText("使用許諾契約の表示", "Dialogs/LicenseInfoDialog/BtnShowEULA"));
    eulaButton.addActionListener(new EulaButtonListener(this));
    
    JButton activateButton = new JButton(licenseInfoBundle.getText("ライセンスのアクティベーション(有効化)", "Dialogs/LicenseInfoDialog/btnActivateLicense"));
    activateButton.addActionListener(new ActivateLicenseListener(this));
    // Buttons appear in the order they are added: activate, EULA, buy, support page, close.
    // eulaButton is created first but added second.
    buttonBox.add(activateButton);
    buttonBox.add(eulaButton);
    
    JButton buyButton = new JButton(licenseInfoBundle.getText("ライセンスの購入", "Dialogs/LicenseInfoDialog/BtnBuyLicense"));
    buyButton.addActionListener(new BuyLicenseListener(this));
    buttonBox.add(buyButton);
    
    JButton closeButton = new JButton(wordsBundle.getText("閉じる", "Close"));
    closeButton.addActionListener(new CloseButtonListener(this));
    
    JButton supportPageButton = new JButton(licenseInfoBundle.getText("サポートページ", "Dialogs/LicenseInfoDialog/btnSupportPage"));
    supportPageButton.addActionListener(new SupportPageListener(this));
    buttonBox.add(supportPageButton);
    buttonBox.add(closeButton);
    
    addComponentListener(new DialogComponentListener(this));
    addKeyListener(new DialogKeyListener(this));
  }
  
  /**
   * Every time the dialog is shown, the license is validated again and the fields are refilled
   * before the dialog becomes visible; hiding it skips the refresh.
   */
  public final void setVisible(boolean visible) {
    if (visible) {
      refreshFields();
    }
    super.setVisible(visible);
  }
  
  /**
   * Calls checkLicense to build the message text, then fills the fields from the record. On
   * failure the fields are emptied, the type gets a default text and the support mail row is
   * hidden. On success a field is written only when the record has a value, so a missing value
   * leaves that field's previous text in place.
   */
  private void refreshFields() {
    StringBuilder localStringBuffer1 = new StringBuilder();
    LicenseRecord localLicenseInformation1 = this.license;
    StringBuilder licenseTypeBuffer = localStringBuffer1;
    LicenseRecord localLicenseInformation3 = localLicenseInformation1;int i = 0;
    boolean valid = checkLicense(localLicenseInformation3, licenseTypeBuffer, i != 0);
    // The message area shows whatever checkLicense appended: either the formatted license or the
    // failure text, plus the trial line when it applies.
    this.messageArea.setText(localStringBuffer1.toString());
    if (!valid) {
      this.supportIdField.setText("");
      this.userMailField.setText("");
      this.licenseIdField.setText("");
      // With no valid license, the type field shows a default free-license text from the bundle
      // instead of staying blank.
      this.licenseTypeField.setText(licenseInfoBundle.getText("TreeViews Free 1.0 (有償版ライセンスなし)", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/Default"));
      this.lastActivatedField.setText("");
      this.validityField.setText("");
      
      this.supportMailField.setVisible(false);
      this.copyMailButton.setVisible(false);
      
      return;
    }
    this.supportMailField.setVisible(true);
    this.copyMailButton.setVisible(true);
    
    String supId;
    if ((supId = this.license.getSupportId()) != null) {
      this.supportIdField.setText(supId);
    }
    String userMail;
    if ((userMail = this.license.getUserMail()) != null) {
      this.userMailField.setText(userMail);
    }
    int licenseId;
    // -1 means the record has no license ID. Otherwise the number is shown as text, so 42 becomes
    // "42".
    if ((licenseId = this.license.getLicenseId()) != -1) {
      this.licenseIdField.setText(StringUtil.intToString(licenseId));
    }
    CalendarDate lastActivateDate;
    if ((lastActivateDate = this.license.getLastActivated()) != null) {
      this.lastActivatedField.setText(lastActivateDate.format());
    }
    ValidityPeriod that;
    // Shown as start, then " - ", then end, with a missing side left empty: start A with no end
    // gives "A - ", and neither side gives " - ".
    if ((that = this.license.getValidityPeriod()) != null) {
      String str4 = that.getEnd();
      String str5 = that.getStart();
      StringBuilder validRange = new StringBuilder();
      if (str5 != null) {
        validRange.append(str5);
      }
      validRange.append(" - ");
      if (str4 != null) {
        validRange.append(str4);
      }
      this.validityField.setText(validRange.toString());
    }
    StringBuilder licenseType;
    boolean isPersonal;
    int productVersion;
    LicenseType licenseType1;
    boolean isSubscription;
    if ((licenseType = new StringBuilder()) != null) {
      LicenseFlags flags;
      // A null flags object maps to 0, which matches no case. The type text then stays empty, and
      // licenseTypeField is set to an empty string below.
      switch ((flags = this.license.getFlags()) == null ? 0 : 1) {
      case 1:
        isPersonal = flags.isPersonal();
        productVersion = flags.getProductVersion();
        licenseType1 = flags.getLicenseType();
        isSubscription = flags.isSubscription();
        // The text is built as the product prefix, then the license type, then the version with
        // ".x", then personal or group, then subscription if set. For example, type T, version 3,
        // personal and subscription give prefix + " T 3.x , " + personal text + " , " +
        // subscription text.
        licenseType.append("TreeViews");
        if (licenseType1 != null) {
          licenseType.append(" " + licenseType1.toString());
        }
        // -1 means no product version, so the version part is left out.
        if (productVersion != -1) {
          licenseType.append(" " + StringUtil.intToString(productVersion) + ".x");
        }
        // One of the personal and group texts is always appended, depending on isPersonal.
        if (isPersonal) {
          licenseType.append(" , " + licenseInfoBundle.getText("個人ライセンス", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/PersonalLicense"));
        } else {
          licenseType.append(" , " + licenseInfoBundle.getText("団体ライセンス", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/GroupLicense"));
        }
        if (isSubscription) {
          licenseType.append(" , " + licenseInfoBundle.getText("サブスクリプション", "Dialogs/LicenseInfoDialog/lbLicenseType/Types/Subscription"));
        }
        break;
      }
    }
    this.licenseTypeField.setText(licenseType.toString());
  }
  
  // Writes the license state or the reason it failed into message; true only for a valid license.
  private static boolean checkLicense(LicenseRecord license, StringBuilder message, boolean trial) {
    String expiredMessage = "";
    boolean isFailed = false;
    
    // The record must know the SPI file path before validate runs, and the path is set again from
    // AppEnv on every call.
    license.setSpiFilePath(AppEnv.getSpiFilePath());
    try {
      // Every catch below sets isFailed, so the method returns false exactly when validate threw
      // one of the caught exceptions; any other exception goes on to the caller.
      license.validate();
    } catch (DeviceIdChangedException e) {
      // This case appends only the bundle text. The other cases also put the exception's message
      // into the text's %s.
      message.append(licenseInfoBundle.getText("ライセンス有効化時と異なる機器構成が検出されました。", "Dialogs/Messages/Exceptions/DeviceIDChangedException/Message"));
      isFailed = true;
    } catch (LicenseExpiredException e) {
      expiredMessage = licenseInfoBundle.getText("ライセンスは失効しています。(%s)", "Dialogs/Messages/Exceptions/LicenseExpiredException/Message");
      message.append(String.format(expiredMessage, new Object[] { e.getMessage() }));
      isFailed = true;
    } catch (InvalidLicenseKeyException|LicenseKeyFormatException|LicenseFileException|LicenseDataException e) {
      expiredMessage = licenseInfoBundle.getText(new StringBuilder().append("ライセンス情報が読み込めませんでした。\n").append("ライセンスのアクティベーション(有効化)が行われていないか、")
          .append("情報が壊れています。\n(%s)").toString(), "Dialogs/Messages/Exceptions/LicenseDException/Message");
      message.append(String.format(expiredMessage, new Object[] { e.getMessage() }));
      isFailed = true;
      
      String copyrightPath = AppEnv.getAppDataHome() + "docs/copyright.txt";
      TrialPeriod remain = new TrialPeriod();
      
      remain.setDataPath(pendingPath);
      remain.setCopyrightPath(copyrightPath);
      CalendarDate vexp = remain.getExpiryDate();
      String date = "";
      String remains = "";
      
      // With no expiry date, date and remains stay empty, so the line reads "... at : , Remains
      // day(s)."; otherwise remains is TrialPeriod.daysBetween(expiry, today) written as text.
      if (vexp != null) {
        date = vexp.format();
        CalendarDate today = new CalendarDate();
        remains = StringUtil.intToString(TrialPeriod.daysBetween(vexp.getTime(), today.getTime()));
      }
      message.append("\n\n");
      message.append("Trial of paid functions will be expired at : " + date + ", Remains " + remains + " day(s).");
    } catch (SupportUserIdNotRegisteredException e) {
      expiredMessage = licenseInfoBundle.getText("ライセンスのユーザ情報が不足しています。\n(%s)", "Dialogs/Messages/Exceptions/SupportUserIDNotRegisteredException/Message");
      message.append(String.format(expiredMessage, new Object[] { e.getMessage() }));
      isFailed = true;
    } catch (SupportUserIdNotMatchedException e) {
      expiredMessage = licenseInfoBundle.getText("ライセンスのユーザ情報がローカルに保存されたサポート情報と一致しません。\n新しいユーザ情報を入力してアクティベーションしなおしてください。\n(%s)", "Dialogs/Messages/Exceptions/SupportUserIDNotMatchedException/Message");
      message.append(String.format(expiredMessage, new Object[] { e.getMessage() }));
      isFailed = true;
    }
    if (isFailed) {
      return false;
    }
    // Reached only when validate threw nothing; the license summary from
    // LicenseUtils.formatLicense becomes the message.
    message.append(LicenseUtils.formatLicense(license, true));
    return true;
  }
  
  /**
   * Opens the activation dialog as modal, so setVisible blocks until it closes. After a successful
   * activation the returned mail is shown, then refreshFields validates again. That refresh
   * replaces the mail with the record's own value when the record has one, or clears it if
   * validation now fails.
   */
  public final void activateLicense() {
    TWMLicenseActivationDialog dialog = new TWMLicenseActivationDialog();
    dialog.setModal(true);
    dialog.setLocationRelativeTo(this.self);
    dialog.setVisible(true);
    if (dialog.isActivated()) {
      this.userMailField.setText(dialog.getUserMail());
    }
    refreshFields();
  }
}
