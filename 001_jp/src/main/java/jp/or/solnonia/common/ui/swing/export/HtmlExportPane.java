/*
 * Settings pane for HTML export with two modes chosen by radio buttons. Simple mode has a
 * stylesheet path and an embed option. Template mode has a template path and the two strings in
 * the template that are replaced by the table of contents and the body, and HtmlModeListener shows
 * only the rows of the chosen mode. Image thumbnail and heading level options follow. loadSettings
 * hides parent rows, creates missing configuration nodes and defaults, then queues
 * HtmlSettingsLoader on the event thread to fill the controls. saveSettings writes every control
 * back under /MediaSpecific/TreeHTML, but only once a listener has flagged the pane modified.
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
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.error.PreferenceNodeException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.export.HtmlExporter;

/**
 * HTML出力の設定ペイン
 */
public final class HtmlExportPane extends AbstractPreferencePane {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 4458933085070205347L;
	
	/** スタイルシート設定エリア */
	JTextField stylePathField;
	
	/** スタイルシートを埋め込むかどうかのボタン */
	JCheckBox embedStyleCheck = new JCheckBox("スタイルシートをHTMLに埋め込む");
	
	/** 画像サムネイルを作るかどうかのボタン */
	JCheckBox thumbnailCheck = null;
	
	/** 画像サムネイルを作る最小サイズを設定するスピンボタン */
	JSpinner thumbnailSizeSpinner = null;
	
	/** 見出しの開始レベルを設定するスピンボタン */
	JSpinner headingLevelSpinner = null;
	
	/** テンプレートHTML設定エリア */
	JTextField templatePathField;

	/** 目次置換要素・設定エリア */
	JTextField tocReplacementField;

	/** 本文置換要素・設定エリア */
	JTextField bodyReplacementField;

	/** モードに応じて表示を切り替える行 */
	Box templateRow = null, replacementRow = null, styleRow = null;

	/** モード選択ボタン */
	JRadioButton simpleModeRadio = null, templateModeRadio = null;
	
	/** 表示モードを切り替えるボタングループ */
	private ButtonGroup modeGroup = new ButtonGroup();
	
	/** HTML見出しレベル設定のオンオフ用ボタン */
	JCheckBox headingCheck = null;

	/**
	 * Resolved once per pane; every label and file chooser text below is looked up in this bundle
	 * by key path.
	 */
	private final MessageBundle htmlNode = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Tools/Export/HTML");

	/**
	 * コンストラクタ
	 */
	public HtmlExportPane() {
		super();
		
		// Page-axis layout stacks the title, mode, settings, separator, thumbnail and heading rows
		// top to bottom in the order they are added.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		Box line;
		
		// 表題行
		line = Box.createHorizontalBox();
		this.add(line);
		JLabel lb;
		lb = new JLabel(htmlNode.getText("HTML出力の設定", "Dialogs/PreferencePane/lbHTMLSettings"));
		line.add(lb);
		lb.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		
		this.modeGroup.add(this.simpleModeRadio);

		// 単純HTMLを使用/テンプレートHTMLを使用オンオフボタン
		line = Box.createHorizontalBox();
		this.add(line);
		this.simpleModeRadio = new JRadioButton(htmlNode.getText("簡易HTML",
				"Dialogs/PreferencePane/Mode/RbSimple"));
		modeGroup.add(this.simpleModeRadio);
		line.add(this.simpleModeRadio);
		this.templateModeRadio = new JRadioButton(htmlNode.getText("テンプレートHTMLを使う",
				"Dialogs/PreferencePane/Mode/RbUseTemplate"));
		line.add(this.templateModeRadio);
		this.modeGroup.add(this.templateModeRadio);
		// Only the template radio carries the mode listener, but both buttons share modeGroup, so
		// selecting either one changes the template button's selected state and triggers the row
		// switch.
		this.templateModeRadio.addChangeListener(
				new HtmlModeListener(this));

		// cont2 holds the mode-dependent rows, which are kept in fields so HtmlModeListener and
		// HtmlSettingsLoader can toggle their visibility.
		Box cont2 = Box.createVerticalBox();
		this.add(cont2);

		// スタイルシートを設定 ( 簡易HTML用 )
		Box sub;
		this.styleRow = sub = Box.createHorizontalBox();
		cont2.add(sub);
		JLabel lb1;
		lb1 = new JLabel(htmlNode.getText("スタイルシートの場所",
				"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath"));
		sub.add(lb1);
		this.stylePathField = new JTextField();
		// Every edit of the path text, including setText from the chooser or the loader, flags the
		// pane modified through PathDocumentListener.
		this.stylePathField.getDocument().addDocumentListener(
				new PathDocumentListener(this));
		sub.add(this.stylePathField);
		this.stylePathField.setColumns(20);
		JButton bt0;
		bt0 = new JButton(htmlNode.getText("参照",
				"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose"));
		bt0.addActionListener(new StyleSheetBrowseListener2(this));
		sub.add(bt0);
		this.embedStyleCheck.setText(htmlNode.getText("スタイルシートをHTMLに埋め込む",
				"Dialogs/PreferencePane/Mode/RbSimple/CkbEmbedStyleIntoHTML"));
		cont2.add(embedStyleCheck);
		this.embedStyleCheck.addChangeListener(
				new EmbedStyleListener2(this));
		this.embedStyleCheck.setHorizontalAlignment(SwingConstants.LEFT);
		
		// テンプレートを設定（テンプレートHTML用）
		this.templateRow = sub = Box.createHorizontalBox();
		cont2.add(sub);
		JLabel lb2;
		lb2 = new JLabel(htmlNode.getText("テンプレートの場所",
				"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath"));
		sub.add(lb2);
		this.templatePathField = new JTextField();
		this.templatePathField.getDocument().addDocumentListener(
				new TemplatePathDocumentListener(this));
		this.templatePathField.setColumns(20);
		sub.add(this.templatePathField);
		JButton bt;
		bt = new JButton(htmlNode.getText("参照",
				"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose"));
		bt.addActionListener(new TemplateButtonListener(this));
		sub.add(bt);
		
		this.replacementRow = sub = Box.createHorizontalBox();
		cont2.add(sub);
		JLabel lb3;
		lb3 = new JLabel(htmlNode.getText("もくじ置換文字列",
				"Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForTOCReplacement"));
		sub.add(lb3);
		this.tocReplacementField = new JTextField();
		sub.add(this.tocReplacementField);
		this.tocReplacementField.setColumns(10);
		this.tocReplacementField.getDocument().addDocumentListener(
				new ParentDocumentListener(this));
		JLabel lb4;
		lb4 = new JLabel(htmlNode.getText("本文置換文字列",
				"Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForBodyReplacement"));
		sub.add(lb4);
		this.bodyReplacementField = new JTextField();
		this.bodyReplacementField.setColumns(10);
		this.bodyReplacementField.getDocument().addDocumentListener(
				new SettingsDocumentListener(this));
		sub.add(this.bodyReplacementField);

		// 区切り線
		this.add(new JSeparator());

		// 指定幅以上の画像をサムネイル表示にする
		line = Box.createHorizontalBox();
		this.add(line);
		this.thumbnailCheck = new JCheckBox(htmlNode.getText("幅",
				"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
		this.thumbnailCheck.addChangeListener(
				new ParentStateListener(this));
		line.add(thumbnailCheck);
		this.thumbnailSizeSpinner = new JSpinner();
		this.thumbnailSizeSpinner.addChangeListener(
				new ThumbnailSizeListener(this));
		// Widths range from 0 to 2000 pixels in steps of 1; the "400" default that loadSettings
		// stores lies inside this range.
		this.thumbnailSizeSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
		line.add(thumbnailSizeSpinner);
		line.add(new JLabel(htmlNode.getText("ピクセル以上の画像をサムネイル表示にする",
				"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2")));
		line.add(Box.createHorizontalGlue());
		
		// HTML見出しのレベルを付ける
		line = Box.createHorizontalBox();
		this.add(line);
		this.headingCheck = new JCheckBox(htmlNode.getText("見出レベル",
				"Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb1"));
		this.headingCheck.addChangeListener(
				new HeadingCheckListener(this));
		line.add(this.headingCheck);
		this.headingLevelSpinner = new JSpinner();
		this.headingLevelSpinner.addChangeListener(
				new HeadingLevelListener(this));
		this.headingLevelSpinner.setModel(new SpinnerNumberModel(1, 1, 5, 1));
		line.add(this.headingLevelSpinner);
		line.add(new JLabel(htmlNode.getText("から開始する",
				"Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb2")));
		line.add(Box.createHorizontalGlue());
	}

	/**
	 * 選択されたタイプと指定の画面要素を元にファイルを選択します。
	 * 
	 * @param type タイプ (スタイルシートの 'Style', テンプレートの 'Template')
	 */
	public final void chooseFile(String type) {
		// The three locals are filled per type; ext is the comma-split file-type text, so a text
		// of "html,htm" gives {"html","htm"}, and its first entry later serves as the default
		// extension.
		String select = null;
		String[] ext = null;
		String title = null;

		// ファイルの種別
		switch (type) {
		case "Style":	// スタイルシート選択タイプ
			select = htmlNode.getText("css",
					"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileType");
			ext = select.split(",");
			title = htmlNode.getText("css-file",
					"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileExp");
			break;

		case "Template":	// テンプレート選択タイプ
			select = htmlNode.getText("html,htm",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
			ext = select.split(",");
			title = htmlNode.getText("HTML",
					"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileExp");
			break;

		// 不正なタイプ文字列
		default:
			break;
		}

		// 選択ダイアログ設定
		JFileChooser dialog = new JFileChooser();
		// ファイルフィルタを設定
		FileFilter filter = new FileNameExtensionFilter(title, ext);
		// The chooser lists only files whose extension is one of the entries in ext, under the
		// label held in title.
		dialog.setFileFilter(filter);

		// ダイアログ初期化
		String path;
		// This second switch seeds the chooser with the current field text and a per-type dialog
		// title, so the dialog opens at the path already entered.
		switch (type) {
		case "Style":
			if (this.stylePathField != null) {
				path = this.stylePathField.getText();
				dialog.setDialogTitle(htmlNode.getText("Choose StyleSheet",
						"Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/Title"));
				dialog.setSelectedFile(new File(path));
			}
			break;

		case "Template":
			if (this.templatePathField != null) {
				path = this.templatePathField.getText();
				dialog.setDialogTitle(htmlNode.getText("Choose Template",
						"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
				dialog.setSelectedFile(new File(path));
			}
			break;

		default:
			break;
		}
		// showDialog blocks until the chooser closes; "OK" is used as the approve button label.
		int status = dialog.showDialog(this, "OK");

		// OKボタン押下時
		if (status == JFileChooser.APPROVE_OPTION) {
			String file = dialog.getSelectedFile().getPath();
			// 拡張子が無い場合のみ先頭の拡張子を追加
			if (PathUtil.getExtension(file) == null) {
				// Example: with type "Style" and ext[0] equal to "css", choosing "styles/site"
				// stores "styles/site.css", while a name already ending in ".htm" is kept as it
				// is.
				file += "." + ext[0];
			}
			switch (type) {
			case "Style":
				if (this.stylePathField != null) {
					// Setting the text fires PathDocumentListener, which flags the pane modified.
					this.stylePathField.setText(file);
				}
				break;

			case "Template":
				if (this.templatePathField != null) {
					this.templatePathField.setText(file);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void init() {
		// The first call creates the HtmlExporter and registers this pane as its synchronizer;
		// later calls only reinitialize the existing exporter, so registration happens once.
		if (this.getDocument() == null) {
			this.setDocument(new HtmlExporter());
			this.getDocument().addSynchronizer(this);
		} else {
			this.getDocument().initialize();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void save() throws FileNotFoundException {
		// Exports through whichever document init installed, so init must run before save.
		this.getDocument().export();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadSettings(Shell config) {
		// The pane stays hidden while the parent rows are adjusted; this method never shows it
		// again.
		this.setVisible(false);
		
		// The parent must be an ExportPreferencePane, and this cast runs even when config is null.
		ExportPreferencePane pane = (ExportPreferencePane) this.getParent();
		
		// 親ペインの不要な行は非表示にする
		pane.rePageRow.setVisible(false);
		pane.commentRow.setVisible(false);
		pane.filterRow.setVisible(false);
		pane.tocRow.setVisible(false);
		pane.sectionRow.setVisible(false);
		pane.bottomRow.setVisible(false);
		
		if (config != null) {
			// 指定パスノードが存在しない場合は作成する
			try {
				config.changeDirectory("/");
				
				String[] search;
				
				search = new String[]{
						"/MediaSpecific/TreeHTML/TemplatePath",
						"/MediaSpecific/TreeHTML/TemplatePath/ToBeReplacedToIndexStr",
						"/MediaSpecific/TreeHTML/TemplatePath/ToBeReplacedToBodyStr",
						"/MediaSpecific/TreeHTML/Heading"
				};

				// The template path, its two replacement nodes and the heading node are each
				// passed to tryResolveDir, parents before children.
				for (String path : search) {
					config.tryResolveDir(path);
				}
				// StyleSheetPath is created only when the TreeHTML node is absent at this point; a
				// node-level failure is ignored and loading continues.
				if (! config.exists("/MediaSpecific/TreeHTML")) {
					try {
						config.resolvePath("/MediaSpecific/TreeHTML/StyleSheetPath", true);
					} catch (PreferenceNodeException e) {
						;
					}
				}
				// The IMG node gets its defaults only when it is created: thumbnails on and a
				// minimum width of "400", written as a string attribute; existing values are left
				// untouched.
				if (! config.exists("/MediaSpecific/TreeHTML/IMG")) {
					try {
						config.resolvePath("/MediaSpecific/TreeHTML/IMG", true);
						config.setBoolean("/MediaSpecific/TreeHTML/IMG", "EmbedImageThumb", true);
						config.setAttribute("/MediaSpecific/TreeHTML/IMG", "CreateImgThumbMinTh", "400");
					} catch (PreferenceNodeException e) {
						;
					}
				}
			} catch (PreferenceException e) {
				// Any other preference error is printed and loading still goes ahead.
				e.printStackTrace();
			}
			
			// The controls are filled later, on the event thread, by HtmlSettingsLoader once these
			// nodes have been prepared.
			SwingUtilities.invokeLater(new HtmlSettingsLoader(this, config));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void saveSettings(Shell config) {
		// Nothing is written unless the pane is flagged modified; HtmlSettingsLoader clears the
		// flag after loading, so an untouched pane writes nothing.
		if (! this.modified)
			return;
		
		try {
			// The relative "." paths below refer to the directory set by the most recent
			// changeDirectory, so the order of these calls decides which node each value lands in.
			config.changeDirectory("/MediaSpecific/TreeHTML");
			config.setBoolean(".", "EmbedStyleSheet", this.embedStyleCheck.isSelected());
			config.setBoolean(".", "UseTemplate", this.templateModeRadio.isSelected());
			config.setValue("./StyleSheetPath", this.stylePathField.getText());
			config.setValue("./TemplatePath", this.templatePathField.getText());
			config.setValue("./TemplatePath/ToBeReplacedToIndexStr", this.tocReplacementField.getText());
			config.setValue("./TemplatePath/ToBeReplacedToBodyStr", this.bodyReplacementField.getText());
			config.changeDirectory("/MediaSpecific/TreeHTML/IMG");
			config.setBoolean(".", "EmbedImageThumb", this.thumbnailCheck.isSelected());
			// The spinner values are Integers from their number models; the thumbnail width is
			// written as an int here, although loadSettings seeds it as the string "400".
			config.setInt(".", "CreateImgThumbMinTh",
					((Integer) this.thumbnailSizeSpinner.getValue()).intValue());
			config.changeDirectory("/MediaSpecific/TreeHTML/Heading");
			config.setBoolean(".", "HeadingOption", this.headingCheck.isSelected());
			config.setInt(".", "HeadingLevelStartsFrom",
					((Integer) this.headingLevelSpinner.getValue()).intValue());
		} catch (PreferenceException e) {
			// A failure stops writing at that point; values already written stay set, and the
			// error is printed.
			e.printStackTrace();
		}
	}

}
