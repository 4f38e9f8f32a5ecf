/*
 * Panel for HTML export options inside the export dialog. It offers a choice between simple HTML
 * with a style sheet and template HTML with table-of-contents and body replacement strings, plus a
 * thumbnail width threshold and a starting heading level. The controls register listeners that
 * receive this pane. attachShell makes sure the HTML configuration nodes exist in the given config
 * shell and then queues an HtmlSettingsLoader on the event thread. detachShell writes the control
 * values back under /MediaSpecific/HTML, but only when the pane is marked modified. initControls
 * creates or resets the HtmlExportFormat settings, and save writes them.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.format.HtmlExportFormat;

/**
 * エクスポートダイアログにおいてHTML設定項目を表示するための設定タブペイン
 * 
 * 
 *
 */
public final class HtmlPreferencePane extends ExportPaneBase {
	private static final long serialVersionUID = 4458933085070205347L;

	JTextField styleSheetPathField;
	/**
	 * Created with fixed text; the constructor later replaces it with the localized caption.
	 */
	JCheckBox embedStyleCheckBox = new JCheckBox("スタイルシートをHTMLに埋め込む");
	JCheckBox thumbnailCheckBox = null;
	/**
	 * The constructor gives it a 0 to 2000 pixel range in steps of 1, starting at 0.
	 */
	JSpinner thumbnailSizeSpinner = null;
	/**
	 * The constructor gives it a 1 to 5 range in steps of 1, starting at 1.
	 */
	JSpinner headingLevelSpinner = null;
	JTextField templatePathField;
	JTextField tocReplacementField;
	JTextField bodyReplacementField;
	/**
	 * Holds the template path row, which is built apart from the style sheet row and the
	 * replacement row.
	 */
	Box templateBox = null;
	Box replacementBox = null;
	Box styleSheetBox = null;
	/**
	 * Both mode radios share modeGroup, so only one of them can be selected; detachShell stores
	 * the template radio's state as UseTemplate.
	 */
	JRadioButton simpleModeRadio = null;
	JRadioButton templateModeRadio = null;
	private ButtonGroup modeGroup = new ButtonGroup();
	JCheckBox headingCheckBox = null;
	/**
	 * Every caption and chooser string in this pane is looked up in this message shell, in the
	 * HTML branch under the export menu.
	 */
	private final TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/HTML");

	/**
	 * コンストラクタ
	 */
	public HtmlPreferencePane() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		Box horzBoxHeader = Box.createHorizontalBox();
		add(horzBoxHeader);
		// Header row with the panel title.
		JLabel label = new JLabel(messages.localize("HTML出力の設定", "Dialogs/PreferencePane/lbHTMLSettings"));
		horzBoxHeader.add(label);
		label.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		
		this.modeGroup.add(this.simpleModeRadio);
		Box mode = Box.createHorizontalBox();
		add(mode);
		// The simple-mode radio gets no listener of its own; because of the button group,
		// selecting it deselects the template radio, and that fires the template radio's change
		// listener.
		this.simpleModeRadio = new JRadioButton(messages.localize("簡易HTML", "Dialogs/PreferencePane/Mode/RbSimple"));
		this.modeGroup.add(simpleModeRadio);
		mode.add(this.simpleModeRadio);
		this.templateModeRadio = new JRadioButton(messages.localize("テンプレートHTMLを使う",
				"Dialogs/PreferencePane/Mode/RbUseTemplate"));
		mode.add(this.templateModeRadio);		
		this.modeGroup.add(templateModeRadio);
		this.templateModeRadio.addChangeListener(new TemplateToggleListener(this));
		Box vboxFormat = Box.createVerticalBox();
		add(vboxFormat);
		// Style sheet row: label, path field and a browse button whose listener receives this
		// pane.
		this.styleSheetBox = Box.createHorizontalBox();
		vboxFormat.add(this.styleSheetBox);
		JLabel labelStyleSheetPath = new JLabel(this.messages.localize("スタイルシートの場所",
				"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath"));
		this.styleSheetBox.add(labelStyleSheetPath);
		this.styleSheetPathField = new JTextField();
		this.styleSheetPathField.getDocument()
			.addDocumentListener(new ModifiedOnDocumentListener(this));
		this.styleSheetBox.add(this.styleSheetPathField);
		this.styleSheetPathField.setColumns(20);
		JButton button = new JButton(this.messages.localize("参照",
				"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose"));
		button.addActionListener(new StyleButtonListener(this));
		this.styleSheetBox.add(button);
		// The check box is added to the format box, so it sits under the style sheet row.
		this.embedStyleCheckBox.setText(this.messages.localize("スタイルシートをHTMLに埋め込む",
				"Dialogs/PreferencePane/Mode/RbSimple/CkbEmbedStyleIntoHTML"));		
		vboxFormat.add(this.embedStyleCheckBox);
		this.embedStyleCheckBox.addChangeListener(new EmbedStyleModifiedListener(this));
		this.embedStyleCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
		// Template row: label, path field and a browse button, set up the same way as the style
		// sheet row.
		this.templateBox = Box.createHorizontalBox();
		vboxFormat.add(this.templateBox);
		JLabel labelTemplatePath = new JLabel(this.messages.localize("テンプレートの場所",
				"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath"));
		this.templateBox.add(labelTemplatePath);
		this.templatePathField = new JTextField();
		this.templatePathField.getDocument()
			.addDocumentListener(new PathDocumentListener(this));		
		this.templatePathField.setColumns(20);
		this.templateBox.add(this.templatePathField);
		JButton buttonTemplate = new JButton(this.messages.localize("参照",
				"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose"));
		buttonTemplate.addActionListener(new TemplateButtonListener(this));
		this.templateBox.add(buttonTemplate);
		// Replacement row: the table-of-contents and body replacement strings sit side by side,
		// each field 10 columns wide.
		this.replacementBox = Box.createHorizontalBox();
		vboxFormat.add(this.replacementBox);
		JLabel labelTOCReplaceStr = new JLabel(
				this.messages.localize("もくじ置換文字列",
						"Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForTOCReplacement"));
		this.replacementBox.add(labelTOCReplaceStr);
		this.tocReplacementField = new JTextField();
		this.replacementBox.add(this.tocReplacementField);
		this.tocReplacementField.setColumns(10);
		this.tocReplacementField.getDocument().addDocumentListener(new TocReplacementDocumentListener(this));

		JLabel labelBodyReplaceStr = new JLabel(
				this.messages.localize("本文置換文字列",
						"Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForBodyReplacement"));
		this.replacementBox.add(labelBodyReplaceStr);
		this.bodyReplacementField = new JTextField();
		this.bodyReplacementField.setColumns(10);
		this.bodyReplacementField.getDocument().addDocumentListener(new ReplaceTextDocumentListener(this));
		this.replacementBox.add(this.bodyReplacementField);
		
		// サムネイル用画像
		this.add(new JSeparator());
		Box horzBoxThumbnail = Box.createHorizontalBox();
		add(horzBoxThumbnail);
		this.thumbnailCheckBox = new JCheckBox(messages.localize("幅",
				"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
		this.thumbnailCheckBox.addChangeListener(new SubPanelModifiedListener(this));
		horzBoxThumbnail.add(this.thumbnailCheckBox);
		this.thumbnailSizeSpinner = new JSpinner();
		this.thumbnailSizeSpinner.addChangeListener(new ModifiedOnCheckListener(this));
		// Threshold width in pixels; attachShell writes 400 as the default when the IMG node is
		// missing.
		this.thumbnailSizeSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
		horzBoxThumbnail.add(this.thumbnailSizeSpinner);
		horzBoxThumbnail.add(new JLabel(messages.localize("ピクセル以上の画像をサムネイル表示にする",
				"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2")));
		// The glue takes up the extra width, which keeps the row's controls at its left.
		horzBoxThumbnail.add(Box.createHorizontalGlue());
		
		//見出しレベルを記す
		Box horzBoxHeading = Box.createHorizontalBox();
		add(horzBoxHeading);
		this.headingCheckBox = new JCheckBox(messages.localize("見出レベル",
				"Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb1"));
		this.headingCheckBox.addChangeListener(new HeadingCheckModifiedListener(this));
		horzBoxHeading.add(this.headingCheckBox);
		this.headingLevelSpinner = new JSpinner();
		this.headingLevelSpinner.addChangeListener(new ModifiedOnChangeListener(this));
		// Starting heading level, limited to 1 through 5.
		this.headingLevelSpinner.setModel(new SpinnerNumberModel(1, 1, 5, 1));
		horzBoxHeading.add(headingLevelSpinner);
		horzBoxHeading.add(new JLabel(messages.localize("から開始する",
				"Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb2")));
		horzBoxHeading.add(Box.createHorizontalGlue());
        
	}

	/**
	 * スタイルシートまたはテンプレートHTMLのパスを取得するためのファイル選択ボタンを使った時の処理。
	 * @param type 選択するファイルテンプレート種別（"Template"か"Style"）
	 */
	public final void chooseFile(String type) {
		// Extensions and description are localized per type, e.g. the template list html,htm
		// splits on commas into html and htm.
		String extensionJoined = null;
		String[] extensions = null;
		String description = null;
		if ("Template".equals(type)) {
			extensionJoined = this.messages.localize("html,htm",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
			extensions = extensionJoined.split(",");
			description = this.messages.localize("HTML",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileExp");
		}else if ("Style".equals(type)) {
			extensionJoined = 
					this.messages.localize("css",
							"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileType");
			extensions = extensionJoined.split(",");
			description = this.messages.localize("css-file",
					"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileExp");
		}
		FileNameExtensionFilter filter = null;
		// The chooser filters on the listed extensions; a FileNameExtensionFilter also shows
		// directories.
		JFileChooser dialog = new JFileChooser();
		if (filter == null) {
			filter = new FileNameExtensionFilter(description, extensions);
			dialog.setFileFilter(filter);
		}
		String selectedPath = "";

		// The chooser opens on the current text of the matching path field, so a path already
		// typed is preselected.
		if ("Template".equals(type)) {
			if(this.templatePathField != null) {
				selectedPath = this.templatePathField.getText();
				dialog.setDialogTitle(this.messages.localize("Choose Template",
						"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
				File ini = new File(selectedPath);
				dialog.setSelectedFile(ini);
			}
		}else if ("Style".equals(type)) {
			if (this.styleSheetPathField != null) {
				selectedPath = this.styleSheetPathField.getText();
				dialog.setDialogTitle(
						this.messages.localize("Choose StyleSheet",
								"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/Title"));
				File ini = new File(selectedPath);
				dialog.setSelectedFile(ini);
			}
		}
		
		String resultPath = "";
		// showDialog blocks until the user approves or cancels; "OK" is the text of the approve
		// button.
		int result = dialog.showDialog(this, "OK");
		
		if (result == JFileChooser.APPROVE_OPTION) {
			resultPath = dialog.getSelectedFile().getPath();
			String ext = FileHelper.getExtension(resultPath);
			// e.g. choosing "style" in Style mode gives "style.css" when FileHelper.getExtension
			// returns null for it.
			if (ext == null) {
				// 拡張子が無い場合は先頭の候補拡張子を付ける
				resultPath = resultPath + "." + extensions[0];
			}
			if ("Template".equals(type)) {
				if (this.templatePathField != null) {
					// Setting the text fires the field's document listener just as typing would.
					this.templatePathField.setText(resultPath);
				}
			}else if ("Style".equals(type)) {
				if (this.styleSheetPathField != null) {
					this.styleSheetPathField.setText(resultPath);
				}
			}
		}
	}

	/**
	 * 設定オブジェクトを初期化する。
	 */
	@Override
	public final void initControls() {
		// The first call creates an HtmlExportFormat and registers this pane as its synchronizer;
		// later calls reset the existing settings, so the synchronizer is added only once.
		if (getSettings() == null) {
			setSettings(new HtmlExportFormat());
			getSettings().addSynchronizer(this);
		}else {
			getSettings().reset();
		}
	}

	/**
	 * 設定オブジェクトをファイルに出力する。
	 */
	@Override
	public final void save() throws FileNotFoundException {
		// Needs initControls to have run first, because the settings object is created there.
		getSettings().save();
	}

	/**
	 * 指定された設定ファイルシェルの情報を読み込み、画面に反映させる。
	 * @param shell コンフィグファイルシェル
	 */
	@Override
	public final void attachShell(Shell shell) {
		// The pane must sit directly inside an ExportOptionsPane or the cast fails; that parent's
		// rePageBox is hidden on every attach, even when shell is null.
		ExportOptionsPane parent = (ExportOptionsPane)this.getParent();
		parent.rePageBox.setVisible(false);
		if (shell != null) {
			try {
				//テンプレート設定を取得・生成
				shell.changeDirectory("/");
				boolean htmlExists = shell.exists("/MediaSpecific/HTML");
				shell.findDirectory("/MediaSpecific/HTML/TemplatePath");
				shell.findDirectory("/MediaSpecific/HTML/TemplatePath/ToBeReplacedToIndexStr");
				shell.findDirectory("/MediaSpecific/HTML/TemplatePath/ToBeReplacedToBodyStr");
				shell.findDirectory("/MediaSpecific/HTML/Heading");
				// The StyleSheetPath node is created only when the HTML section was absent at
				// entry; a DuplicateNodeException from that is ignored.
				if (!htmlExists) {
					try {
						shell.resolveDirectory("/MediaSpecific/HTML/StyleSheetPath", true);
					} catch (DuplicateNodeException e) {
						//Do nothing
					}
				}
				// A missing IMG node is created with defaults: thumbnails on and a minimum width
				// of 400, stored as a string entry.
				if (!shell.exists("/MediaSpecific/HTML/IMG")) {
					try {
						shell.resolveDirectory("/MediaSpecific/HTML/IMG", true);
						shell.setBoolean("/MediaSpecific/HTML/IMG", "EmbedImageThumb", true);
						shell.setEntry("/MediaSpecific/HTML/IMG",
								"CreateImgThumbMinTh", "400");
					} catch (DuplicateNodeException e) {
						//Do nothing
					}
				}
			} catch (ConfigException e) {
				// A config error is only printed, and the loader below is still queued.
				e.printStackTrace();
			}
			// invokeLater fills the controls on the event thread after this call returns; with a
			// null shell nothing is loaded.
			SwingUtilities.invokeLater(new HtmlSettingsLoader(this, shell));
		}
	}

	/**
	 * プリファレンスの画面表示をコンフィグシェルに書き込む。変更が無い場合は何もしない。
	 * @param shell コンフィグシェル
	 */
	@Override
	public final void detachShell(Shell shell) {
		// modified is an inherited flag; when it is false the shell is left untouched.
		if (!this.modified) {
			return;
		}
		try {
			// The "." and "./" paths resolve against the current directory, which is
			// /MediaSpecific/HTML here and then IMG and Heading below.
			shell.changeDirectory("/MediaSpecific/HTML");
			shell.setBoolean(".", "EmbedStyleSheet", this.embedStyleCheckBox.isSelected());
			shell.setBoolean(".", "UseTemplate", this.templateModeRadio.isSelected());

			shell.setValue("./StyleSheetPath", this.styleSheetPathField.getText());
			shell.setValue("./TemplatePath", this.templatePathField.getText());
			shell.setValue("./TemplatePath/ToBeReplacedToIndexStr", this.tocReplacementField.getText());
			shell.setValue("./TemplatePath/ToBeReplacedToBodyStr", this.bodyReplacementField.getText());

			shell.changeDirectory("/MediaSpecific/HTML/IMG");
			shell.setBoolean(".", "EmbedImageThumb", this.thumbnailCheckBox.isSelected());
			// The spinners use SpinnerNumberModel with int bounds, so their values are Integer and
			// the casts match.
			shell.setInteger(".", "CreateImgThumbMinTh",
					(Integer)this.thumbnailSizeSpinner.getValue());
			shell.changeDirectory("/MediaSpecific/HTML/Heading");
			shell.setBoolean(".", "HeadingOption", this.headingCheckBox.isSelected());
			shell.setInteger(".", "HeadingLevelStartsFrom",
					(Integer)this.headingLevelSpinner.getValue());
		} catch (ConfigException e) {
			// A failure skips the remaining writes and is only printed.
			e.printStackTrace();
		}
	}

}
