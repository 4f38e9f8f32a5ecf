/*
 * Settings pane for HTML export that lets the user pick simple or template mode, a style sheet or
 * template path, placeholder replacement strings, a thumbnail size threshold and a heading start
 * level. The constructor builds the rows and attaches small listener classes, most of which only
 * mark the pane modified. attachShell hides the parent's options that HTML does not use, creates
 * the missing config directories and defaults, and then queues ConfigLoader to fill the controls.
 * detachShell writes the controls back to the shell only when the modified flag is set. The fields
 * are package-private because ConfigLoader and the listeners read and change them directly.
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
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.format.HtmlTreeExportFormat;

/**
 * HTML用 設定ペインクラス.
 */
public final class HtmlExportPane extends ExportPaneBase {
	/** serialVersionUID. */
	private static final long serialVersionUID = 4458933085070205347L;
	/** スタイルシートのパスを指定するためのフィールド. */
	JTextField	stylePathField;
	/** Style Sheet埋め込み切り替えチェックボックス. */
	JCheckBox	embedStyleCheck	= new JCheckBox("スタイルシートをHTMLに埋め込む");
	/** 画像サムネイル作成チェックボックス. */
	JCheckBox	thumbnailCheck	= null;
	/** 画像のサムネイル模式をとる閾値となる画像サイズ. */
	JSpinner	thumbnailSizeSpinner	= null;
	/** HTML見出しレベルオプションスピナー. */
	JSpinner	headingLevelSpinner	= null;
	/** テンプレートのパスを指定するためのフィールド. */
	JTextField	templatePathField;
	/** テンプレートモードで問題になるIndexのプレースホルダを置換する文字列を設定するためのフィールド. */
	JTextField	replaceIndexField;
	/** テンプレートモードで問題になる本文のプレースホルダを置換する文字列を設定するためのフィールド. */
	JTextField	replaceBodyField;
	/** テンプレートモードが選択されているときに操作できるようにするグループの、GUIのコンテナを操作するための変数. */
	Box	templatePathRow	= null;
	/** テンプレートモードが選択されているときに操作できるようにするグループの、GUIのコンテナを操作するための変数. */
	Box	replacementRow	= null;
	/** シンプルモード GUIのコンテナを操作するための変数. */
	Box	stylePathRow	= null;
	/** シンプルモードを選択するためのラジオボタン. */
	JRadioButton	simpleModeRadio		= null;
	/** テンプレートモードを選択するためのラジオボタン. */
	JRadioButton	templateModeRadio	= null;
	/** テンプレートモード/シンプルモードの切替のためのラジオボタン用のグループ. */
	private ButtonGroup	modeGroup	= new ButtonGroup();
	/** HTML見出しレベルオプションチェックボックス. */
	JCheckBox headingOptionCheck = null;
	/** メッセージシェル. */
	private final TWMUIMessageShell	messages		= AppEnvironment.getSettings()
															.getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/HTML");
	/**
	 * コンストラクタ.
	 */
	public HtmlExportPane() {
		// Each label below comes from messages.localize, which takes the text to use by default
		// and a key under the export message shell.
		super();
		// このコンテナのレイアウトを定義します。
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		// Etched border with null colours, so the highlight and shadow follow the component's own
		// colours.
		this.setBorder(
			new EtchedBorder(EtchedBorder.LOWERED, null, null));
		// The title row sits first on the page axis, above the mode radios.
		Box titleRow = Box.createHorizontalBox();
		this.add(titleRow);
		JLabel title = new JLabel(messages.localize("HTML出力の設定",
					"Dialogs/PreferencePane/lbHTMLSettings"));
		titleRow.add(title);
		// A fixed 14-point plain font sets the title apart from the other rows.
		title.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));


		// ラジオボタンの行を設定します。
		this.modeGroup.add(this.simpleModeRadio);
		// Only the simpleModeRadio and templateModeRadio objects created below are the ones
		// ConfigLoader and ModeChangeListener act on.
		Box modeRow = Box.createHorizontalBox();
		this.add(modeRow);

		// シンプルモード
		this.simpleModeRadio = new JRadioButton(messages.localize(
					"簡易HTML",
					"Dialogs/PreferencePane/Mode/RbSimple"));
		// Adding both radios to modeGroup makes them exclusive, so selecting one clears the other.
		this.modeGroup.add(this.simpleModeRadio);
		modeRow.add(this.simpleModeRadio);

		// テンプレートモード
		this.templateModeRadio = new JRadioButton(messages.localize(
					"テンプレートHTMLを使う",
					"Dialogs/PreferencePane/Mode/RbUseTemplate"));
		// Only this radio gets the ModeChangeListener; because the group is exclusive, selecting
		// the simple radio also deselects this one and fires that listener.
		modeRow.add(this.templateModeRadio);
		this.modeGroup.add(this.templateModeRadio);


		// ラジオボタンの行の設定完了

		templateModeRadio.addChangeListener(new ModeChangeListener(this));

		// Vertical box that holds the mode-dependent rows, so they stack under the radios.
		Box otherRows = Box.createVerticalBox();
		this.add(otherRows);

		// Kept in a field so ConfigLoader and ModeChangeListener can hide it in template mode.
		this.stylePathRow = Box.createHorizontalBox();
		otherRows.add(this.stylePathRow);

		// ラベルの追加
		JLabel stylePathLabel = new JLabel(messages.localize(
				"スタイルシートの場所", "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath"));
		this.stylePathRow.add(stylePathLabel);

		// テキストフィールドの追加
		this.stylePathField	= new JTextField();
		// Edits to the text, including those made by setText, mark the pane modified.
		this.stylePathField.getDocument().addDocumentListener(
				new StylePathListener(this));
		this.stylePathRow.add(this.stylePathField);
		// 20 columns sets the preferred width of the field.
		this.stylePathField.setColumns(20);


		// ボタンの追加
		JButton chooseStyleButton = new JButton(messages.localize(
					"参照", "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose"));
		// The button sends "Style" to chooseFile, which writes the chosen path back into
		// stylePathField.
		chooseStyleButton.addActionListener(
				new ChooseStyleAction(this));

		this.stylePathRow.add(chooseStyleButton);


		// チェックボックスの行を設定します。
		// 今のところ、Style Sheetを埋め込むかどうかの切り替えがある。
		this.embedStyleCheck.setText(this.messages.localize("スタイルシートをHTMLに埋め込む",
					"Dialogs/PreferencePane/Mode/RbSimple/CkbEmbedStyleIntoHTML"));
		// The check box sits directly in otherRows, not in stylePathRow, so it is hidden
		// separately whenever the mode changes.
		otherRows.add(this.embedStyleCheck);
		// A ChangeListener fires on any change to the button model, not only when the box is
		// checked or cleared.
		this.embedStyleCheck.addChangeListener(new EmbedStyleListener(this));
		this.embedStyleCheck.setHorizontalAlignment(JCheckBox.LEFT);

		
			
		// テンプレートパス入力行
		this.templatePathRow = Box.createHorizontalBox();
		// Shown only in template mode, the reverse of stylePathRow.
		otherRows.add(this.templatePathRow);

		// ラベルの追加
		JLabel templatePathLabel = new JLabel(messages.localize("テンプレートの場所",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath"));
		this.templatePathRow.add(templatePathLabel);

		// テンプレートパスのテキストフィールドの追加
		this.templatePathField	= new JTextField();
		// As with the style path, every edit, whether typed or set by code, marks the pane
		// modified.
		this.templatePathField.getDocument().addDocumentListener(
				new TemplatePathListener(this));
		this.templatePathField.setColumns(20);
		this.templatePathRow.add(this.templatePathField);

		// ボタンの追加
		JButton chooseTemplateButton = new JButton(messages.localize(
					"参照", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose"));
		// Sends "Template" to chooseFile, which filters for the HTML extensions and fills
		// templatePathField.
		chooseTemplateButton.addActionListener(
				new ChooseTemplateAction(this));
		this.templatePathRow.add(chooseTemplateButton);

		// 置換用文字列設定の行
		this.replacementRow = Box.createHorizontalBox();
		otherRows.add(this.replacementRow);

		JLabel replaceIndexLabel = new JLabel(messages.localize("もくじ置換文字列",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForTOCReplacement"));
		this.replacementRow.add(replaceIndexLabel);

		this.replaceIndexField = new JTextField();
		this.replacementRow.add(this.replaceIndexField);
		this.replaceIndexField.setColumns(10);
		// ConfigLoader's setText on this field fires the listener too, which is why it clears the
		// flag when it finishes.
		this.replaceIndexField.getDocument().addDocumentListener(
				new ReplaceIndexListener(this));

		JLabel replaceBodyLabel = new JLabel(messages.localize("本文置換文字列",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForBodyReplacement"));
		this.replacementRow.add(replaceBodyLabel);

		this.replaceBodyField = new JTextField();
		this.replaceBodyField.setColumns(10);
		// The body field gets its own listener with the same effect as the index one.
		this.replaceBodyField.getDocument().addDocumentListener(
				new ReplaceBodyListener(this));
		this.replacementRow.add(this.replaceBodyField);

		// The separator marks the end of the mode-dependent part; the thumbnail and heading rows
		// below stay visible in both modes.
		this.add(new JSeparator());

		// 画像のサムネイル設定の行
		Box thumbnailRow = Box.createHorizontalBox();
		this.add(thumbnailRow);

		// This check box turns thumbnail creation on or off; its value is stored as
		// EmbedImageThumb.
		this.thumbnailCheck = new JCheckBox(messages.localize("幅",
					"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
		// Any change to this box's model marks the pane modified.
		this.thumbnailCheck.addChangeListener(
				new HtmlThumbnailCheckListener(this));
		thumbnailRow.add(this.thumbnailCheck);

		// 画像のサムネイル化をきずくピクセル数
		this.thumbnailSizeSpinner = new JSpinner();
		this.thumbnailSizeSpinner.addChangeListener(
				new ThumbnailSizeListener(this));
		// Accepts whole numbers from 0 to 2000 in steps of 1, starting at 0; attachShell seeds the
		// stored default as "400".
		this.thumbnailSizeSpinner.setModel(
				new SpinnerNumberModel(0, 0, 2000, 1));

		thumbnailRow.add(this.thumbnailSizeSpinner);
		thumbnailRow.add(new JLabel(messages.localize(
					"ピクセル以上の画像をサムネイル表示にする",
					"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2")));
		// The glue takes up the spare width, so the row's components stay packed to the left.
		thumbnailRow.add(Box.createHorizontalGlue());

		//見出しオプションの行
		Box headingRow = Box.createHorizontalBox();
		this.add(headingRow);

		// Its value is stored as HeadingOption under the Heading directory.
		this.headingOptionCheck =
			new JCheckBox(this.messages.localize("見出レベル", "Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb1"));
		this.headingOptionCheck.addChangeListener(
				new HeadingOptionListener(this));
		headingRow.add(this.headingOptionCheck);

		this.headingLevelSpinner = new JSpinner();
		this.headingLevelSpinner.addChangeListener(
				new HeadingLevelListener(this));
		// Heading levels 1 to 5 in steps of 1, starting at 1.
		this.headingLevelSpinner.setModel(new SpinnerNumberModel(1, 1, 5 ,1));
		headingRow.add(this.headingLevelSpinner);

		headingRow.add(new JLabel(this.messages.localize("から開始する", "Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb2")));
		// As in the thumbnail row, the glue keeps the components on the left.
		headingRow.add(Box.createHorizontalGlue());
	}

	/**
	 * 「参照」ボタンクリック時に呼び出されるメソッド.
	 * @param	type
	 * <code>Style</code>--スタイルシート選択モード.
	 * <code>Template</code>--テンプレート選択モード.
	 */
	public final void chooseFile(final String type) {
		// 選択対象となるファイルの形式を決定
		FileFilter filter = null;
		// The extension array is also used after the dialog closes, to add a missing extension.
		String[] extention = null;
		String filedesc = null;
		switch(type) {
			// スタイル選択のとき
			case "Style":
				// The localized value is a comma-separated list: the default "html,htm" in the
				// template case splits into {"html", "htm"}.
				String tmp = this.messages.localize("css",
						"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileType");
				extention = tmp.split(",");
				filedesc = this.messages.localize("css-file", "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileExp");
				break;
			// テンプレート選択モードのとき
			case "Template":
				tmp = this.messages.localize("html,htm",
						"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
				extention = tmp.split(",");
				filedesc = this.messages.localize("HTML",
						"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileExp");
				break;
			default:
				break;
		}

		// A new chooser is made on every call, so nothing from a previous pick carries over except
		// the path preselected below.
		JFileChooser dlg = new JFileChooser();

		if(filter == null) {
			// The filter shows only files whose extension is one of those chosen above, under the
			// description filedesc.
			dlg.setFileFilter(new FileNameExtensionFilter(filedesc, extention));
		}

		// 選択ダイアログの設定
		switch(type) {
			// スタイル選択のとき
			case "Style":
				if(this.stylePathField != null) {
					String cur = this.stylePathField.getText();

					// title
					dlg.setDialogTitle(this.messages.localize(
							"Choose StyleSheet",
							"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/"
							+ "BtnChoose/SelectionDialog/Title"));

					// Preselects the current field text, so the dialog opens at the file already
					// configured.
					dlg.setSelectedFile(new File(cur));
				}
				break;
			// テンプレート選択のとき
			case "Template":
				if(this.templatePathField != null) {
					String cur = this.templatePathField.getText();

					// title
					dlg.setDialogTitle(this.messages.localize(
							"Choose Template",
							"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/"
							+ "BtnChoose/SelectionDialog/Title"));

					dlg.setSelectedFile(new File(cur));
				}

			default:
				break;
		}

		// ファイル選択ダイアログの表示
		if(dlg.showDialog(this, "OK") == JFileChooser.APPROVE_OPTION) {
			// 戻り値(選択された値)の処理
			String newpath = dlg.getSelectedFile().getPath();
			// A name picked without an extension gets the first candidate: "mystyle" in Style mode
			// becomes "mystyle.css".
			if(FileHelper.getExtension(newpath) == null) {
				// 拡張子がなければ、最初の候補の拡張子を付ける
				newpath += "." + extention[0];
			}

			// 選択されたファイルのPathを設定する
			switch(type) {
				case "Style":
					if(this.stylePathField != null) {
						// setText fires StylePathListener, so choosing a file marks the pane
						// modified.
						this.stylePathField.setText(newpath);
					}
					break;
				case "Template":
					if(this.templatePathField != null) {
						this.templatePathField.setText(newpath);
					}

				default:
					break;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void initControls() {
		// The first call creates the format and registers this pane as its synchronizer. Later calls only
		// reset the existing settings.
		if(super.getSettings() == null) {
			super.setSettings(new HtmlTreeExportFormat());
			super.getSettings().addSynchronizer(this);
		} else {
			super.getSettings().reset();
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void save() throws FileNotFoundException {
		// getSettings is null until initControls has run, so initControls must come first.
		super.getSettings().save();
	}

	/** {@inheritDoc} */
	@Override
	public final void attachShell(final Shell config) {
		// The pane hides itself before adjusting the parent; later showing is up to the caller.
		this.setVisible(false);
		// The cast requires this pane to sit directly in an ExportOptionsPane; any other parent
		// throws ClassCastException.
		ExportOptionsPane parent = (ExportOptionsPane)this.getParent();
		// These boxes are hidden even when config is null.
		parent.rePageBox.setVisible(false);

		// CSV属性のGUIは隠しておく
		parent.commentTreeBox.setVisible(false);
		parent.depthFilterBox.setVisible(false);
		parent.tocBox.setVisible(false);
		// 章番号の挿入を無効にする
		parent.sectionNumberingBox.setVisible(false);
		// タスク情報の出力を無効にする
		parent.taskInfoBox.setVisible(false);

		if(config != null) {
			try {
				// Moving to the root before the absolute checks puts the shell in a known
				// directory.
				config.changeDirectory("/");
				// The existence check runs before the findDirectory calls below on its subpaths,
				// so the StyleSheetPath branch depends on the state on entry.
				boolean treeHtmlExists = config.exists("/MediaSpecific/TreeHTML");
				config.findDirectory("/MediaSpecific/TreeHTML/TemplatePath");
				config.findDirectory("/MediaSpecific/TreeHTML/TemplatePath/ToBeReplacedToIndexStr");
				config.findDirectory("/MediaSpecific/TreeHTML/TemplatePath/ToBeReplacedToBodyStr");
				config.findDirectory("/MediaSpecific/TreeHTML/Heading");

				if(!treeHtmlExists) {
					// Style Sheetのパス設定値を保存しておくディレクトリも用意しておく。
					try {
						// A DuplicateNodeException means the node is already there, which is the
						// wanted result, so it is ignored.
						config.resolveDirectory("/MediaSpecific/TreeHTML/StyleSheetPath", true);
					} catch(DuplicateNodeException ignore) {
					}
				}
				// Defaults are written only when IMG is absent, so values the user stored earlier
				// are never overwritten: EmbedImageThumb becomes true and the threshold becomes
				// 400.
				if(! config.exists("/MediaSpecific/TreeHTML/IMG")) {
					try {
						// 画像サムネイル化の設定も用意しておく。
						config.resolveDirectory("/MediaSpecific/TreeHTML/IMG", true);
						config.setBoolean("/MediaSpecific/TreeHTML/IMG",
								"EmbedImageThumb", true);

						config.setEntry(
								"/MediaSpecific/TreeHTML/IMG",
								"CreateImgThumbMinTh", "400");
					} catch(DuplicateNodeException ignore) {}
				}
			} catch(ConfigException e) {
				// On a failure the loader below is still queued and reads whatever the shell
				// holds.
				e.printStackTrace();
			}
			// Filling the controls is deferred to the event dispatch thread and runs after this
			// method returns. ConfigLoader moves the shell's current directory, so code that reads
			// the shell after this call cannot count on its directory.
			SwingUtilities.invokeLater(new ConfigLoader(this, config));

		}
	}

	/** {@inheritDoc} */
	@Override
	public final void detachShell(final Shell config) {
		// The flag is set by the listeners and cleared at the end of ConfigLoader, so an untouched
		// pane writes nothing.
		if(super.modified) {
			try {
				config.changeDirectory("/MediaSpecific/TreeHTML");
				// 保存
				config.setBoolean(".", "EmbedStyleSheet", this.embedStyleCheck.isSelected());
				config.setBoolean(".", "UseTemplate", this.templateModeRadio.isSelected());
				// The paths and placeholder strings are stored as node values, while the flags and
				// numbers are stored as attributes or entries of the directory.
				config.setValue("./StyleSheetPath", this.stylePathField.getText());
				config.setValue("./TemplatePath", this.templatePathField.getText());
				config.setValue("./TemplatePath/ToBeReplacedToIndexStr", this.replaceIndexField.getText());
				config.setValue("./TemplatePath/ToBeReplacedToBodyStr", this.replaceBodyField.getText());

				// 画像サムネイル設定
				config.changeDirectory("/MediaSpecific/TreeHTML/IMG");
				config.setBoolean(".", "EmbedImageThumb", this.thumbnailCheck.isSelected());
				// Spinners built with SpinnerNumberModel over ints hold Integer values, which
				// makes this cast hold for both spinners.
				config.setInteger(".", "CreateImgThumbMinTh",
						(Integer)this.thumbnailSizeSpinner.getValue());

				//見出しレベルオプションの設定
				config.changeDirectory("/MediaSpecific/TreeHTML/Heading");
				config.setBoolean(".", "HeadingOption", this.headingOptionCheck.isSelected());
				config.setInteger(".", "HeadingLevelStartsFrom",
						(Integer)headingLevelSpinner.getValue());
			} catch(ConfigException e) {
				// A failure stops the remaining writes, so the settings before the failing call
				// are saved and the rest are not.
				e.printStackTrace();
			}
		}
	}
}
