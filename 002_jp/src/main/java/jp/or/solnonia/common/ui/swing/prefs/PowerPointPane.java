/*
 * Builds the PowerPoint export tab: a template path field with a browse button, plus a thumbnail
 * checkbox and a pixel-threshold spinner in a row that stays hidden. Listeners on these controls
 * set the modified flag, and saveConfig checks that flag before it writes anything. loadConfig
 * makes sure the config sections exist, switches which rows of the parent ExportTabs show, and
 * queues PowerPointLoader to fill the controls. initialize and export delegate to a PptxExporter
 * that is created on first use.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.MarkerException;
import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.util.export.PptxExporter;

/**
 * ＜概要＞
 * PowerPoint エクスポートタブのパネルです
 * 
 */
public final class PowerPointPane extends ExportPane {
	/** シリアルＩＤ */
	private static final long serialVersionUID = 445833085370205347L;
	
	/* PowerPoint > コントロール */
	JTextField pathField = null;	// <スタイル適用パス>
	/**
	 * Its change listener sets the tabs container's flag, not this pane's own.
	 */
	JCheckBox thumbnailCheckBox = null; // <サムネイル表示>
	/**
	 * Holds Integer values from 0 to 2000 once the constructor sets its model.
	 */
	JSpinner thumbnailSpinner = null; // <サムネイル化のための最小ピクセル>
	
	/** ローカライズエントリ（ユーザーインターフェースの言語設定） */
	private final LangEntry strings = AppEnvironment.getUiSettings().getRoot().findEntry("/Main/Desktop/MenuBar/Tools/Export/MSPowerPoint");
	
	/**
	 * <<コンストラクタ>>
	 * クラス PowerPointPane のインスタンスを生成します。
	 */
	public PowerPointPane() {
		// ユーザーインタフェースの表示部分を構成します...
		final PowerPointPane owner = this;
		// PAGE_AXIS stacks the horizontal rows added below from top to bottom.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		/* PowerPoint > MS-PowerPoint(pptx)のエクスポート */
		Box sub;
		sub = Box.createHorizontalBox();
		add(sub);
		JLabel l;
		l = new JLabel(strings.localize(
				"PowerPoint出力の設定",
				"Dialogs/PreferencePane/lbMSPowerPointSettings")
				);
		l.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		sub.add(l);
		add(Box.createHorizontalBox());
		
		/* PowerPoint > <スタイル適用パス> */
		sub = Box.createHorizontalBox();
		add(sub);
		sub.add(new JLabel(strings.localize(
				"雛形文書の場所",
				"Dialogs/PreferencePane/lbTemplatePath")
				));
		pathField = new JTextField();
		// Registered before any text is set, so the loader's later setText also marks the pane
		// modified.
		pathField.getDocument().addDocumentListener(new PowerPointPathDocumentListener(owner));
		sub.add(pathField);
		pathField.setColumns(20);
		
		/* PowerPoint > <参照...> */
		JButton refbtn;
		refbtn = new JButton(strings.localize("参照",
				"Dialogs/PreferencePane/lbTemplatePath/BtnChoose"));
		refbtn.addActionListener(new ChooseTemplateListener(owner));
		sub.add(refbtn);
		// Caps the row at 30 pixels high so that BoxLayout does not stretch it vertically.
		sub.setMaximumSize(new Dimension(1024, 30));
		
		/* 未表示のオプション */
		/* PowerPoint > <サムネイル表示> */
		sub = Box.createHorizontalBox();
		// The whole row is hidden, yet PowerPointLoader and saveConfig still load and save its
		// values.
		sub.setVisible(false);
		sub.setMaximumSize(new Dimension(1024, 30));
		add(sub);
		thumbnailCheckBox = new JCheckBox(
				strings.localize("幅", "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
		thumbnailCheckBox.addChangeListener(new PowerPointThumbnailChangeListener(owner));
		sub.add(thumbnailCheckBox);
		
		/* PowerPoint > <サムネイル化のための最小ピクセル> */
		thumbnailSpinner = new JSpinner();
		thumbnailSpinner.addChangeListener(new PowerPointSpinnerChangeListener(owner));
		// Starts at 0 and allows 0 to 2000 in steps of 1; saveConfig later unboxes the value as an
		// Integer.
		thumbnailSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
		sub.add(thumbnailSpinner);
		sub.add(new JLabel(strings.localize(
						"ピクセル以上の画像をサムネイル表示にする",
						"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2"))
						);
	}
	
	/**
	 * テンプレートファイルを選択できる単一のファイル選択ダイアログを表示し、
	 * 選択された雛形ファイルへのパスをテキストフィールドに設定します
	 */
	public final void chooseTemplateFile() {
		// Falls back to "pptx"; the same string is the filter's extension and the suffix added to
		// a chosen name that has none.
		String extstr = strings.localize("pptx",
			"Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
		String tstr = strings.localize(
			"MS-PowerPoint(.pptx)ドキュメント",
			"Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(strings.localize(
				"雛型PowerPoint文書の選択",
				"Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
		FileNameExtensionFilter filter = new FileNameExtensionFilter(tstr, extstr);
		fc.setFileFilter(filter);
		String fpath = null;
		// The current field text preselects a file, so the dialog opens at the configured
		// template.
		if (pathField != null) {
			// NOTE: すでにテキストフィールドにファイルパスが設定済みであればそれを用いる
			fpath = pathField.getText();
			fc.setSelectedFile(new File(fpath));
		}
		int result = -1;
		// Only APPROVE_OPTION updates the field; cancelling leaves the path as it was.
		if ((result = fc.showDialog(this, "OK")) == JFileChooser.APPROVE_OPTION) {
			// NOTE: 選択されたファイルパスを設定する
			// ファイルの拡張子が得られない場合は補完する
			fpath = fc.getSelectedFile().getPath();
			// When FileUtils.getExtension returns null the extension is appended, so "deck"
			// becomes "deck.pptx" with the fallback string.
			if (FileUtils.getExtension(fpath) == null)
				fpath = fpath + "." + extstr;
			if (pathField != null)
				pathField.setText(fpath);
		}
	}
	
	/**
	 * このペインを初期化します
	 */
	@Override
	public final void initialize() {
		// The first call creates the PptxExporter and hands it this pane as its config source;
		// later calls reinitialize that same exporter instead of making a new one.
		if (getExporter() == null) {
			// NOTE: クラス PptxExporter （パワーポイントエクスポーター）のインスタンスを生成→登録
			setExporter(new PptxExporter());
			getExporter().setConfig(this);
		}
		else
			getExporter().initialize();
	}
	
	/**
	 * PowerPoint文書のエクスポート処理を行います
	 * @throws FileNotFoundException 
	 */
	@Override
	public final void export() throws FileNotFoundException {
		// Relies on initialize having set the exporter first.
		getExporter().export();
	}
	
	@Override
	public final void loadConfig(Shell config) {
		if (config != null) {
			try {
				// The cast requires this pane to already sit inside an ExportTabs; the three
				// toggles leave only the PowerPoint row visible.
				ExportTabs tabs =(ExportTabs)this.getParent();
				tabs.commonRow.setVisible(false);
				tabs.htmlRow.setVisible(false);
				tabs.pptRow.setVisible(true);
				config.resolveDirectoryStrict("/");
				// Missing sections are created here; a MarkerException during creation is ignored
				// and loading carries on.
				if (!config.exists("/MediaSpecific/Pptx")) {
					// NOTE: セクションが存在しない場合には作成して初期値をセットする
					try {
						// NOTE: /MediaSpecific/Pptx/StyleSheetPath を作成するため、内部的にサブセクションを生成する必要がある
						config.resolvePath("/MediaSpecific/Pptx/StyleSheetPath", true);
						AppEnvironment.logDebugAt("Created specific diretory on config file. [/MediaSpecific/Pptx/StyleSheetPath]",
								1);
					}
					catch (MarkerException mex) {
					}
				}
				if (!config.exists("/MediaSpecific/Pptx/IMG")) {
					// NOTE: セクションが存在しない場合には作成して初期値をセットする
					try {
						// NOTE: /MediaSpecific/Pptx/IMG ノードを作成するため、内部的にサブセクションを生成する必要がある
						config.resolvePath("/MediaSpecific/Pptx/IMG", true);
					}
					catch (MarkerException mex) {
					}
				}
			}
			catch (ValidationException ex) {
				// A ValidationException skips the remaining section checks, but the loader below
				// is still queued.
				ex.printStackTrace();
			}
			
			// Javaスイングの描画ルーチンのスレッドに登録して描画して取得
			SwingUtilities.invokeLater(new PowerPointLoader(this, config));
		}
	}
	
	@Override
	public final void saveConfig(Shell config) {
		// Nothing is written unless a listener has set modified since the last load cleared it.
		if (modified) {
			try {
				// WORKS: 雛形へのパスを保存..
				// NOTE: この段階でフィールドは値を保持している
				config.resolveDirectoryStrict("/MediaSpecific/Pptx");
				// Stores the field text as it is; an empty value is replaced by the default path
				// the next time PowerPointLoader runs.
				config.clearValue("./StyleSheetPath", pathField.getText());
				
				// WORKS: サムネイル処理の構成設定を保存..
				config.resolveDirectoryStrict("/MediaSpecific/Pptx/IMG");
					// NOTE: 画像をサムネイル化する場合のオプション設定記録（記録は./EmbedImageThumb ）
				config.setBooleanValue(".", "EmbedImageThumb", this.thumbnailCheckBox.isSelected());
				// The double cast unboxes the spinner's Integer value to int.
				config.setIntValue(".", "CreateImgThumbMinTh", (int)(Integer)this.thumbnailSpinner.getValue());
			}
			catch (ValidationException ex) {
				// A failure in either resolveDirectoryStrict call skips the writes that follow it.
				ex.printStackTrace();
			}
		}
	}
}
