/*
 * Builds and runs the options dialog, with tabs for basic, update, network, view/edit and debug
 * settings, and a close button whose listener hides the dialog. The listener classes in this
 * package take the dialog as owner and read or write its package-visible fields, such as the
 * checkboxes, canvas, debug window and sub-panels. The static methods keep the startup
 * update-check choice under ./Options/Update/Check, attribute Enable, in the main store.
 * Per-version privacy consent is kept in the sub store and checked by confirmPrivacy before
 * checking is enabled. resolveUpdateCheck runs while the dialog is built, so a first construction
 * can show the initial question before the dialog appears.
 */
package com.solnonia.s4s;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.net.prefs.proxy.ProxySettingsPanel;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.config.PreferenceTree;
import jp.or.solnonia.common.ui.config.UserChoiceConfig;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.DebugLogDialog;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

public class PreferencesDialog extends JDialog {
	private JPanel debugPanel = null;
	JCheckBox drawDebugCheckBox = null;
	JCheckBox debugLogCheckBox = null;
	/**
	 * Self-reference so listeners can hide this dialog through their owner, as
	 * PreferencesOkListener does.
	 */
	PreferencesDialog dialog = this;
	/**
	 * Created by DebugWindowToggleListener on the first debug-log checkbox change; that happens
	 * during buildUi, because the box is ticked after its listener is added.
	 */
	DebugLogDialog debugWindow = null;

	/**
	 * Stays null until setCanvas is called; the OK and focus listeners read debugDrawLevel from
	 * it.
	 */
	TreeViewController canvas = null;
	JTextField languageField;
	private JTabbedPane tabbedPane;
	LangManager languageSettings = new LangManager();
	TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("Main/Desktop/MenuBar/Tools/Options");
	/**
	 * Static so that resolveUpdateCheck and confirmPrivacy can localize text without a dialog
	 * instance.
	 */
	private static TWMUIMessageShell updateMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/UpdateConfiguration");
	/**
	 * Both panels are saved by PreferencesOkListener when the close button is pressed.
	 */
	ProxySettingsPanel networkPanel = null;
	ViewEditPanel viewEditPanel = null;
	
	public final void setCanvas(TreeViewController canvas) {
		this.canvas = canvas;
	}

public PreferencesDialog() {
	buildUi();
}
/**
 * Tabs are added in a fixed order, which gives Basic index 0, Update 1, Network 2, ViewAndEdit 3
 * and Debug 4. selectTab depends on these indices, so a reorder here must be matched there.
 */
private void buildUi() {
	setIconImage(Toolkit.getDefaultToolkit().getImage(PreferencesDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
	setTitle(messages.localize("オプション","Dialogs/PreferencesDialog/Title"));
	
	JButton btnOk = new JButton(messages.localize("閉じる","Dialogs/PreferencesDialog/btnClose"));
	btnOk.addActionListener(new PreferencesOkListener(this));

	getContentPane().add(btnOk, BorderLayout.SOUTH);
	
	JPanel config = null;
	tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	getContentPane().add(tabbedPane, BorderLayout.CENTER);
	
	config = new JPanel();
	tabbedPane.addTab(messages.localize("基本設定", "Dialogs/PreferencesDialog/BasicConfiguration"), null, config, null);
	tabbedPane.setEnabledAt(0, true);
	GridBagLayout gridBagLayout = new GridBagLayout();
	// One column of 423 pixels and one row of 184; the trailing zero and Double.MIN_VALUE entries
	// complete the GridBagLayout arrays.
	gridBagLayout.columnWidths = new int[]{423, 0};
	gridBagLayout.rowHeights = new int[]{184, 0};
	gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
	gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
	config.setLayout(gridBagLayout);
	
	Box languageBox = Box.createHorizontalBox();
	GridBagConstraints gbc_languageBox = new GridBagConstraints();
	gbc_languageBox.fill = GridBagConstraints.BOTH;
	gbc_languageBox.gridx = 0;
	gbc_languageBox.gridy = 0;
	config.add(languageBox, gbc_languageBox);
	
	JLabel lbSelectedLanguage = new JLabel(messages.localize("現在の言語", "Dialogs/PreferencesDialog/BasicConfiguration/Language/lbSelectedLanguage"));
	languageBox.add(lbSelectedLanguage);
	
	languageField = new JTextField();
	languageBox.add(languageField);
	languageField.setEditable(false);

	JButton languageBtn = new JButton(messages.localize("変更", "Dialogs/PreferencesDialog/BasicConfiguration/Language/btnChange"));
	languageBox.add(languageBtn);
	languageBtn.addActionListener(new LanguageChangeListener(this));
	
	// The field is filled only when language resources are found; otherwise it stays empty.
	if (languageSettings.detectResources()) {
		languageSettings.getLangNodes();
		// Show the name of the current language
		String presentLangText = languageSettings.lookupLang(AppEnvironment.getLanguage());
		languageField.setText(presentLangText);
	}
	
	JPanel updatePanel = new JPanel();
	tabbedPane.addTab(updateMessages.localize("アップデート", "Title"), null, updatePanel, null);
	
	Box boxUpdate = Box.createVerticalBox();
	updatePanel.add(boxUpdate);
	JLabel lbUpdate = new JLabel(updateMessages.localize("アプリ起動時のチェックと通知", "lbChcekAndNotifyOfUpdate"));
	boxUpdate.add(lbUpdate);
	
	ButtonGroup group = new ButtonGroup();
	// On first run, when no stored choice exists, this shows the question and privacy dialogs
	// before this dialog is built further.
	boolean checkAndNotify = resolveUpdateCheck();
	JRadioButton rbEnable = new JRadioButton(updateMessages.localize("有効", "rbEnable"));
	boxUpdate.add(rbEnable);
	group.add(rbEnable);
	rbEnable.setSelected(checkAndNotify);
	
	JRadioButton rbDisable = new JRadioButton(updateMessages.localize("無効", "rbDisable"));
	boxUpdate.add(rbDisable);
	group.add(rbDisable);
	rbDisable.setSelected(!checkAndNotify);
	// Enabling runs the privacy check and may turn the selection back to disable; disabling clears
	// this version's consent and stores false.
	rbEnable.addActionListener(new UpdateEnableListener(rbDisable));
	rbDisable.addActionListener(new UpdateDisableListener());
	rbEnable.addChangeListener(new UpdateRadioStateListener(this, rbEnable));
	
	debugPanel = new JPanel();
	debugPanel.addFocusListener(new DebugPanelFocusListener(this));
	networkPanel = new ProxySettingsPanel();
	
	tabbedPane.addTab(messages.localize("Network", "Dialogs/PreferencesDialog/Network/Title"), networkPanel);
	viewEditPanel = new ViewEditPanel();
	
	tabbedPane.addTab(messages.localize("View/Edit Settings", "Dialogs/PreferencesDialog/ViewAndEditConfiguration/Title"), null, viewEditPanel, null);

	// The Debug tab is added but stays disabled unless the checks below pass.
	tabbedPane.addTab("Debug", null, debugPanel, null);
	//Check for AppEnv debug
	String userHome = AppEnvironment.getUserHome();
	boolean debugOptEnabled = false;
	// Debug options are enabled only when the user home exists as a directory and either the app
	// runs in development mode or that directory holds debug.txt, for example /home/u becomes
	// /home/u/debug.txt.
	if (userHome != null) {
	  if (FileHelper.fileExists(userHome) && FileHelper.isDirectory(userHome)) {
	    //We found User Home 
	    if (!userHome.endsWith("/")) {
	      userHome += "/";
	    }
	    
	    AppEnvironment.logDebug("Detected debug.txt in " + userHome, 1);
	    if (AppEnvironment.isDevel() || FileHelper.fileExists(userHome + "debug.txt")) {
	      debugOptEnabled = true;
	    }
	  }
	}
	tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(debugPanel), debugOptEnabled);
	drawDebugCheckBox = new JCheckBox("描画デバッグモード");
	debugPanel.add(drawDebugCheckBox);
	debugLogCheckBox = new JCheckBox("デバッグログ出力");
	debugLogCheckBox.addVetoableChangeListener(new VetoableNoOpListener());
	debugLogCheckBox.addPropertyChangeListener(new PropertyNoOpListener());
	// The listener is added before setSelected(true), so that call fires a change and creates the
	// debug window while the dialog is built; the window is not yet visible, so the debug level is
	// not touched.
	debugLogCheckBox.addChangeListener(new DebugWindowToggleListener(this));
	debugLogCheckBox.setSelected(true);
	debugPanel.add(debugLogCheckBox);
	JButton btnDebugLog = new JButton("ログ表示");
	btnDebugLog.addActionListener(new DebugWindowOpenListener(this));
	debugPanel.add(btnDebugLog);
}
/**
 * Opens over the given owner, modal as requested.
 */
public PreferencesDialog(Frame owner, boolean modal) {
	// The owner and modality go to JDialog first, and the same UI as the no-argument constructor
	// is then built.
	super(owner, modal);
	buildUi();
}
/**
 * Stores the update-check choice only when ./Options/Update/Check already exists, and returns
 * false without writing when it does not. An enable request is first passed through
 * confirmPrivacy, so refusing consent stores and returns false.
 */
public static boolean applyUpdateCheck(boolean enables) {
	PreferenceTree choiceSave = AppEnvironment.getTreeModel().getMainStore().findShell("/");
	try {
		// Relative paths below resolve from the root; a ConfigException is printed and the method
		// carries on.
		choiceSave.changeDirectory("/");
	} catch (ConfigException e) {
		e.printStackTrace();
	}
	
	if (choiceSave.exists("./Options/Update/Check")) {
		//Save the choice by user
		if (enables) {
			enables = confirmPrivacy();
		}
		
		//boolean
		choiceSave.setBoolean("./Options/Update/Check", "Enable", enables);
		//post write
		choiceSave.save(true);
		AppEnvironment.logDebug("Set User's choice of Update Check. Enable:" + enables, 1);
		return enables;
	} else {
		return false;
	}
}

/**
 * 起動時のアップデート通知を行うかどうかのチェックを
 * 行います。<br>
 * 初回に一度であれば、GUIを表示して意思確認を行い、UserChoiceに永続化します。
 * 
 * @return 永続化されている意思が「チェックする」ことかどうかをそのまま返します。
 */
public static boolean resolveUpdateCheck() {
	//Check User pref
	PreferenceTree choiceSave = AppEnvironment.getTreeModel().getMainStore().findShell("/");
	// Same root positioning as in applyUpdateCheck; a failure is printed and ignored.
	try {
		choiceSave.changeDirectory("/");
	} catch (ConfigException e) {
		e.printStackTrace();
	}
	
	// Only on the first run, when the node is missing, is the node created, the user asked, and
	// the answer saved; later calls just read the stored value.
	if (!choiceSave.exists("./Options/Update/Check")) {
		//Save the choice by user
		choiceSave.findDirectory("./Options/Update/Check");
		//Ask user's permission
		int ans = JOptionPane.showConfirmDialog(null, 
				updateMessages.localize("今後起動の際にアプリ最新版のチェックと検知時の通知を行いますか？\n　この設定は後でツール→オプションから変更することもできます。",
						"InitialSetupDialog/Message"),
				updateMessages.localize("アップデートチェック設定", "InitialSetupDialog/Title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		boolean enables = false;
		// Yes still needs privacy consent; No stores false; closing the dialog falls to default
		// and also stores false.
		switch (ans) {
		case JOptionPane.YES_OPTION:
			enables = confirmPrivacy();
			break;
		case JOptionPane.NO_OPTION:
			enables = false;
			break;
		default:
		}
		
		//boolean
		choiceSave.setBoolean("./Options/Update/Check", "Enable", enables);
		//post write
		choiceSave.save(true);
		AppEnvironment.logDebug("Set User's choice of Update Check. Enable:" + enables, 1);
	}
	AppEnvironment.logDebug("CWD: " + choiceSave.getCwdName(), 1);
	AppEnvironment.logDebug(
			"Update Check: " + choiceSave.getBoolean("./Options/Update/Check", null, "Enable"),
			1);
	AppEnvironment.debugLog(
			"ls:\n" + choiceSave.getNodeListing("./Options/Update"));
	AppEnvironment.debugLog(
			"lsa:\n" + choiceSave.getAttributesList("./Options/Update/Check"));
	
	// Returns the value as stored, whether it was just written or saved on an earlier run.
	return choiceSave.getBoolean("./Options/Update/Check", null, "Enable");
}
/**
 * Consent is stored per app version in the sub store under /Dialog/Privacy/UpdateCheck/<version>,
 * attribute choice, so a new version asks again.
 */
private static synchronized boolean confirmPrivacy() {
		String dialogTitle = updateMessages.localize(
			"Privacy Confirmation",
			"PrivacyConfirmationDialog/Title");

		String message = updateMessages.localize("Please note that the update-check will send some information to Sampleware's server .<br>\r\n" +
				"It will include the app-version, your language environment, OS-type and will be logged with the sender IP address . <br><br>\r\n" + 
				"These information will be anonymized and used for statistics of product usage. <br>\r\n" + 
				"Sampleware never use it for any other purpoose.<br>",
			"PrivacyConfirmationDialog/Message"
		);
		
		PreferenceTree choiceSave;
				
		UserChoiceConfig userChoice = AppEnvironment.getTreeModel().getSubStore();
		choiceSave = userChoice.findShell("/");
		String xpath = "/Dialog/Privacy/UpdateCheck/" + AppEnvironment.getAppVersion();
		String value = null;
		// With no store, value stays null and the dialog below is shown with a null store.
		if (choiceSave != null) {
			//move to dir
			choiceSave.findDirectory(xpath);
			value = choiceSave.getAttribute(xpath, null, "choice");
		} 
		
		// The dialog is shown only when there is no answer yet or the last answer was No; any
		// other stored answer skips it.
		if (value == null || value.equals("No")) {
			// The dialog gets the store and path, and the answer is read back from that store
			// afterwards.
			InfoDialog dialog = new InfoDialog();	
			dialog.setTitle(dialogTitle);
			dialog.setHtml(message);
			dialog.setMode(DialogMode.OkCancelMode);
			//Don't persist on the instance.
			dialog.hideDontShowAgain(false);
			//Establish linkage
			dialog.initPreferences(choiceSave, xpath);
			//And display
			dialog.setVisible(true);
		}
		
		//getChoice...
		value = (choiceSave != null) ? choiceSave.getAttribute(xpath, null, "choice") : null;
		// Any stored value other than No counts as consent, for example Yes gives true, while null
		// or No gives false.
		if (value != null && !value.equals("No")) {
			return true;
		} else {
			return false;
		}
	}
/**
 * Maps a tab name to its index; null, Debug and unknown names leave the selection unchanged.
 */
public final void selectTab(String name) {
	if (name == null) {
		return;
	}

	switch (name) {
		case "Basic":
			AppEnvironment.logDebug("Select Tab: " + name, 1);
			this.tabbedPane.setSelectedIndex(0);
			break;
		case "Update":
			AppEnvironment.logDebug("Select Tab: " + name, 1);
			this.tabbedPane.setSelectedIndex(1);
			break;
		case "Network":
			AppEnvironment.logDebug("Select Tab: " + name, 1);
			this.tabbedPane.setSelectedIndex(2);
			break;
		case "ViewAndEdit":
			AppEnvironment.logDebug("Select Tab: " + name, 1);
			this.tabbedPane.setSelectedIndex(3);
			break;
		default:
			//Do nothing
	}
}

}
