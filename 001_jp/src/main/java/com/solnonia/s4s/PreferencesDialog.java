/*
 * Builds the options dialog: a tabbed window with basic (language), update, network, view/edit and
 * debug pages above a close button. Each control is wired to a small listener class in this
 * package, and these listeners reach back into the dialog's package-private fields, so those
 * fields are the shared state. The static methods read and write the update-check choice in the
 * option preferences. Turning the check on depends on a privacy consent that is stored per app
 * version in the dialog preferences. Tab positions follow the order of the addTab calls, and both
 * the debug-tab enabling and selectTab rely on them.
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.network.settings.ui.NetworkSettingsPanel;
import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.prefs.Preference;
import jp.or.solnonia.common.ui.prefs.Preferences;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.DebugLogWindow;

/**
 * "Tools"->"Options"で使用するダイアログ
 * 
 *
 */
public class PreferencesDialog extends JDialog{

	/**
	 * デバッグモード切り替えチェックボックス
	 */
	JCheckBox drawDebugCheckBox = null;
	/**
	 * デバッグログ出力切り替えチェックボックス
	 */
	JCheckBox debugLogCheckBox = null;
	
	/**
	 * デバッグ設定ページ
	 */
	private JPanel debugPanel = null;
	private JPanel emptyPanel = null;
	/**
	 * Gives the listener classes a field through which to reach the dialog itself;
	 * CloseButtonListener hides the dialog through it.
	 */
	PreferencesDialog self = this;
	/**
	 * Stays null until the debug-log checkbox first fires its change listener.
	 */
	DebugLogWindow debugWindow = null;

	/**
	 * Stays null until setTreeViewer is called. CloseButtonListener checks for null, but
	 * DebugTabFocusListener reads it directly.
	 */
	jp.or.solnonia.common.ui.view.DiagramView treeViewer = null;

	JTextField languageField;
	private JTabbedPane tabbedPane;
	
	/**
	 * 言語設定
	 */
	LangManager languageHelper = new LangManager();
	
	/**
	 * このクラスのリソースファイル
	 */
	MessageBundle basicResources = Logger.getResourceManager().getMessages().getBundle("Main/Desktop/MenuBar/Tools/Options");
	
	/**
	 * 更新チェック設定ページのリソースファイル
	 */
	private static MessageBundle updateResources = Logger.getResourceManager().getMessages().getBundle("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/UpdateConfiguration");

	
	/**
	 * ネットワーク設定パネル
	 */
	NetworkSettingsPanel networkPanel = null;
	/**
	 * ビュー・編集設定パネル
	 */
	ViewEditSettingsPanel viewEditPanel = null;
	
	/**
	 * Call this before the debug page can gain focus, because DebugTabFocusListener dereferences
	 * treeViewer without a check.
	 */
	public final void setTreeViewer(jp.or.solnonia.common.ui.view.DiagramView treeViewer) {
		this.treeViewer = treeViewer;
	}

	/**
	 * アップデートチェックの有効／無効設定(false:無効)
	 */
	boolean updateCheckEnabled = false;

	public PreferencesDialog() {
		super();
		
		// Both constructors call buildUi right after super, so both build the same UI.
		buildUi();
	}

	private void buildUi() {
		
		
		// The icon is loaded from the classpath relative to this class.
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				PreferencesDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		setTitle(basicResources.getText("オプション", "Dialogs/PreferencesDialog/Title"));
		
		// ボタンの動作を定義
		JButton btnClose = new JButton(basicResources.getText("閉じる", "Dialogs/PreferencesDialog/btnClose"));
		// The close button fills the south edge, so it sits below every tab.
		btnClose.addActionListener(new CloseButtonListener(this));
		getContentPane().add(btnClose, BorderLayout.SOUTH);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		JPanel pnBasic = new JPanel();
		// Tab index 0 is the basic page, which holds the language row.
		tabbedPane.addTab(basicResources.getText("基本設定", "Dialogs/PreferencesDialog/BasicConfiguration"), null, pnBasic, null);
		tabbedPane.setEnabledAt(0, true);
		// The grid has one real cell of at least 423 by 184 pixels. The extra zero-size column and
		// row carry weight Double.MIN_VALUE, so any surplus space goes to them and the cell stays
		// at the top left.
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] {423, 0};
		gbl_panel.rowHeights = new int[] {184, 0};
		gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		pnBasic.setLayout(gbl_panel);
		
		Box bxBasic = Box.createHorizontalBox();
		GridBagConstraints gbc_bxBasic = new GridBagConstraints();
		gbc_bxBasic.fill = GridBagConstraints.BOTH;
		gbc_bxBasic.gridx = 0;
		gbc_bxBasic.gridy = 0;
		pnBasic.add(bxBasic, gbc_bxBasic);
		JLabel lbSelectedLanguage = new JLabel(basicResources.getText("現在の言語", "Dialogs/PreferencesDialog/BasicConfiguration/Language/lbSelectedLanguage"));
		
		bxBasic.add(lbSelectedLanguage);
		
		languageField = new JTextField();
		bxBasic.add(languageField);
		languageField.setEditable(false);
		JButton btnChange = new JButton(basicResources.getText("変更", "Dialogs/PreferencesDialog/BasicConfiguration/Language/btnChange"));
		bxBasic.add(btnChange);
		btnChange.addActionListener(new LanguageChangeListener(this));
		
		// 表示している中身を変更する
		if(languageHelper.detectResources() == true) {
			languageHelper.getLangItems();
			String translatedValue = languageHelper.translate(Logger.getCurrentLanguage());
			// The field is set only when resources are detected; otherwise it stays empty.
			languageField.setText(translatedValue);
		}

		
		JPanel upPnBasic = new JPanel();
		// Tab index 1 is the update-check page.
		tabbedPane.addTab(updateResources.getText("アップデート", "Title"), null, upPnBasic, null);
		Box bxUpd = Box.createVerticalBox();
		upPnBasic.add(bxUpd);
		
		//  __________ アップデートチェック ____________________________________________________
		JLabel lbChcekAndNotifyOfUpdate = new JLabel(updateResources.getText("アプリ起動時のチェックと通知", "lbChcekAndNotifyOfUpdate"));
		bxUpd.add(lbChcekAndNotifyOfUpdate);
		ButtonGroup upCheckGroup = new ButtonGroup();
		// When no stored choice exists yet, this call prompts the user and may also show the
		// privacy dialog, so building the dialog can open those prompts.
		updateCheckEnabled = isUpdateCheckEnabled();
		JRadioButton rbEnable = new JRadioButton(updateResources.getText("有効", "rbEnable"));
		bxUpd.add(rbEnable);
		upCheckGroup.add(rbEnable);
		// The two radio buttons share a group, so exactly one reflects the stored value when the
		// dialog opens.
		rbEnable.setSelected(updateCheckEnabled);
		JRadioButton rbDisable = new JRadioButton(updateResources.getText("無効", "rbDisable"));
		bxUpd.add(rbDisable);
		upCheckGroup.add(rbDisable);
		rbDisable.setSelected(!updateCheckEnabled);
		// The action listeners run on user clicks. The change listener on the enable button also
		// follows programmatic selection changes and keeps updateCheckEnabled in step.
		rbEnable.addActionListener(new UpdateEnableListener(this, rbDisable));
		rbDisable.addActionListener(new UpdateDisableListener(this));
		rbEnable.addChangeListener(new UpdateChoiceChangeListener(this, rbEnable));
		
		// ______________________________________________________________________________
		
		
		debugPanel = new JPanel();
		
		// フォーカス時に描画デバッグの状態をチェックボックスへ反映する
		debugPanel.addFocusListener(new DebugTabFocusListener(this));
		
		// Tabs are added in a fixed order: the network page is index 2, view/edit is index 3, and
		// debug is index 4.
		networkPanel = new NetworkSettingsPanel();
		tabbedPane.addTab(basicResources.getText("Network", "Dialogs/PreferencesDialog/Network/Title"), networkPanel);
		
		viewEditPanel = new ViewEditSettingsPanel();
		tabbedPane.addTab(basicResources.getText("View/Edit Settings", "Dialogs/PreferencesDialog/ViewAndEditConfiguration/Title"), null, viewEditPanel, null);
		
		tabbedPane.addTab("Debug", null, debugPanel, null);		

		// デバッグモードであるか、作業ディレクトリにdebug.txtがあればデバッグ設定ページを使用可能にします。
		boolean tabForDebugPermittedFlag = false;
		String workDir = Logger.getWorkDirectory();
		// The work directory must exist and be a directory before debug mode or the marker file is
		// checked. If it is not, the debug tab stays disabled even in debug mode.
		if((workDir != null) && (PathUtil.exists(workDir) == true) && PathUtil.isDirectory(workDir)) {
			if(workDir.endsWith("/") == false) {
				// The trailing slash lets a plain concatenation build the marker path; for
				// example, "work" becomes "work/debug.txt".
				workDir = workDir + "/";
			}
			if((Logger.isDebugMode() == true)
			|| (PathUtil.exists(workDir + "debug.txt") == true)) {
				tabForDebugPermittedFlag = true;
			}
		}
		// Index 4 is the debug tab only because of the addTab order above.
		tabbedPane.setEnabledAt(4, tabForDebugPermittedFlag);

		// デバッグページの中身を作る
		drawDebugCheckBox = new JCheckBox("描画デバッグモード");
		debugPanel.add(drawDebugCheckBox);
		
		// デバッグページの中身を作る
		debugLogCheckBox = new JCheckBox("デバッグログ出力");
		debugLogCheckBox.addVetoableChangeListener(new NoOpVetoableChangeListener(this));
		debugLogCheckBox.addPropertyChangeListener(new NoOpPropertyChangeListener(this));
		debugLogCheckBox.addChangeListener(new DebugLogCheckListener(this));
		// The box starts unticked, so this call changes its state and fires DebugLogCheckListener,
		// which creates the debug log window.
		debugLogCheckBox.setSelected(true);
		debugPanel.add(debugLogCheckBox);
		JButton dbLog = new JButton("ログ表示");
		dbLog.addActionListener(new DebugWindowButtonListener(this));
		debugPanel.add(dbLog);
	}
	
	/**
	 * Opens over the given frame, modal as requested, and builds the same UI.
	 */
	public PreferencesDialog(Frame frame, boolean modal) {
		super(frame, modal);
		buildUi();
	}

	/**
	 * 更新チェック設定の保存
	 */
	public static boolean storeUpdateCheck(boolean newState) {
		String definedNodePath = "/";
		// Reads the option preferences from the root node; a failed changeDirectory is printed and
		// the method carries on.
		Preference pref = Logger.getPreferenceManager().getOptionPreferences().getNode(definedNodePath);
		try {
			pref.changeDirectory("/"); 
		} catch (PreferenceException e1) {
			e1.printStackTrace();
		}
		boolean retFlag = false;
		// The value is written only when the setting node already exists, which
		// isUpdateCheckEnabled ensures on first use. If the node is missing, the method returns
		// false and stores nothing.
		if(pref.exists("./Options/Update/Check")) {
			if(newState == true) {
				// Turning the check on requires consent. For example, if newState is true and the
				// user declines, false is stored and false is returned. Turning it off asks
				// nothing.
				newState = confirmPrivacyChoice();
			}
			pref.setBoolean("./Options/Update/Check", "Enable", newState);
			pref.flush(true);
			Logger.log("Set User's choice of Update Check. Enable:" + newState, 1);
			retFlag = newState;
		}
		return retFlag;
	}
	
	/**
	 * 更新チェック有効／無効の判定
	 * @return (true: 有効/ false: 無効)
	 */
	public static boolean isUpdateCheckEnabled() {
		String definedNodePath = "/";
		Preference pref = Logger.getPreferenceManager().getOptionPreferences().getNode(definedNodePath);
		try {
			pref.changeDirectory("/");
		} catch (PreferenceException e1) {
			e1.printStackTrace();
		}

		// 更新チェック有効無効の設定値があるかを確認して、
		if(!pref.exists("./Options/Update/Check")) {
			// On first run the node is created before asking, so the question is not repeated on
			// later calls.
			pref.createNode("./Options/Update/Check");
			int sel = JOptionPane.showConfirmDialog(null, 
					updateResources.getText("今後起動の際にアプリ最新版のチェックと検知時の通知を行いますか？\n　この設定は後でツール→オプションから変更することもできます。","InitialSetupDialog/Message"), 
					updateResources.getText("アップデートチェック設定","InitialSetupDialog/Title"), 
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			boolean enabled = false;
			// Closing the dialog without answering matches neither case, so enabled stays false.
			switch(sel) {
			case JOptionPane.YES_OPTION:
				// Even a Yes answer enables the check only if the privacy consent is confirmed.
				enabled = confirmPrivacyChoice();
				break;
			case JOptionPane.NO_OPTION:
				enabled = false;
				break;
			}
			pref.setBoolean("./Options/Update/Check", "Enable", enabled);
			pref.flush(true);
			Logger.log("Set User's choice of Update Check. Enable:" + enabled, 1);
		}
		// These lines only log the current path, the stored value and listings of the update
		// nodes.
		Logger.log("CWD: " + pref.getCurrentPath(), 1);
		Logger.log("Update Check: " + pref.getBoolean("./Options/Update/Check", null, "Enable"), 1);
		Logger.debug("ls:\n" + pref.list("./Options/Update"));
		Logger.debug("lsa:\n" + pref.listAttributes("./Options/Update/Check"));
		
		boolean retFlag = false;
		// The result is always read back from the preferences, whether it was just written or
		// already stored.
		retFlag = pref.getBoolean("./Options/Update/Check", null, "Enable");
		
		return retFlag;
	}
	
	//更新チェック有効無効設定時のプライバシーポリシー確認ダイアログの表示
	/**
	 * プライバシーポリシーへの同意が記録されていなければ確認ダイアログを表示し、
	 * 同意の有無を返す。
	 * 
	 */
	private synchronized static boolean confirmPrivacyChoice(){
		
			// The message text is HTML, which InfoDialog shows through setHtml.
			String dialogTitle = updateResources.getText("Privacy Confirmation", "PrivacyConfirmationDialog/Title");
			String dialogMessage = updateResources.getText("Please note that the update-check will send some information to Sample Studio's server .<br>\r\n" + 
				"It will include the app-version, your language environment, OS-type and will be logged with the sender IP address . <br><br>\r\n" + 
				"These information will be anonymized and used for statistics of product usage. <br>\r\n" + 
				"Sample Studio never use it for any other purpoose.<br>", "PrivacyConfirmationDialog/Message");
			
			// 以前の同意記録を読み込む
			String ans = null;
			boolean confirmedFlag = false;
			String keyName = null;
			Preference pref = null;
			Preferences prefs = Logger.getPreferenceManager().getDialogPreferences();
			pref = prefs.getNode("/");
			// 同意記録のキー
			keyName = "/Dialog/Privacy/UpdateCheck/" + Logger.getAppVersion();
			if(pref != null) {
				// createNode runs before the read so that the key's node is in place for getString
				// and for the dialog.
				pref.createNode(keyName);
				ans = pref.getString(keyName, null, "choice");
			}
			// The dialog is shown when no choice is recorded or the recorded choice is "No".
			if(ans == null || ans.equals("No")) {
				InfoDialog id = new InfoDialog();
				id.setTitle(dialogTitle);
				id.setHtml(dialogMessage);
				id.setMode(DialogMode.OkCancelMode);
				id.hideDontShowAgain(false);
				// The dialog receives the node and key, so the choice is re-read from that key
				// below rather than taken from the dialog.
				id.initPreferences(pref, keyName);
				id.setVisible(true);
			}
			// ユーザー応答を再確認
			ans = pref.getString(keyName, null, "choice");
			// Any recorded value other than "No" counts as consent; a missing value counts as
			// refusal.
			if( ans != null && !ans.equals("No")){
				confirmedFlag = true;
			}
			
		return confirmedFlag;
	}
	
	
	/**
	 * Maps page names to the tab indices set by the addTab order. A null or unknown name,
	 * including the debug page, leaves the selection unchanged.
	 */
	public final void selectTab(String ValueName) {
		if(ValueName == null) {
			return;
		}
		switch (ValueName) {
		case "Basic":
			Logger.log("Select Tab: " + ValueName, 1);
			tabbedPane.setSelectedIndex(0);
			break;
		case "Update":
			Logger.log("Select Tab: " + ValueName, 1);
			tabbedPane.setSelectedIndex(1);
			break;
		case "Network":
			Logger.log("Select Tab: " + ValueName, 1);
			tabbedPane.setSelectedIndex(2);
			break;
		case "ViewAndEdit":
			Logger.log("Select Tab: " + ValueName, 1);
			tabbedPane.setSelectedIndex(3);
			break;
		default:
			break;
		}			
	}
}
