/*
 * Builds and drives the settings pane for PowerPoint (.pptx) export: a template path field with a
 * browse button, plus a thumbnail option row that starts hidden. attachShell adjusts the parent
 * ExportOptionsPane and makes sure the /MediaSpecific/Pptx and IMG nodes exist. It then queues
 * PowerPointSettingsLoader on the event thread to fill the controls. detachShell writes the
 * controls back only when the modified flag is set, which edits raise through the document and
 * change listeners attached here. initControls and save delegate to a PptxExportFormat held as the
 * pane's settings.
 */
package jp.or.solnonia.common.ui.swing.export;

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

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.format.PptxExportFormat;

/**
 * <p>
 * 
 * <pre>
 * 【形態】				PowerPoint構造化文書
 * 【拡張子】			.pptx
 * 【オプション設定】		
 * <ul>
 * <li>テンプレートファイルの指示</li>
 * </ul>
 * </pre>
 */
public final class PowerPointPreferencePane extends ExportPaneBase {
	/* [CONSTANTS] */
	private static final long serialVersionUID = 445833085370205347L;

	/*
	 * [CONSTRUCTOR]
	 */
	/** コンストラクタ */
	public PowerPointPreferencePane() {
		// Rows are stacked top to bottom in the order they are added: title, template and
		// thumbnail.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		final Box title = Box.createHorizontalBox();
		this.add(title);
		final JLabel lbTitle;
		(lbTitle = new JLabel(this.messages
				.localize("PowerPoint\u51fa\u529b\u306e\u8a2d\u5b9a", "Dialogs/PreferencePane/lbMSPowerPointSettings")))
				.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
		title.add(lbTitle);
		this.add(Box.createHorizontalBox());

		/*
		 * 雛形ドキュメント
		 */
		final Box box = Box.createHorizontalBox();
		this.add(box);
		// Caps the row at 30 pixels high so BoxLayout does not stretch it vertically across the
		// pane.
		box.setMaximumSize(new Dimension(1024, 30));
		box.add(new JLabel(this.messages
				.localize("\u96db\u5f62\u6587\u66f8\u306e\u5834\u6240", "Dialogs/PreferencePane/lbTemplatePath")));
		(this.templatePathField = new JTextField()).getDocument().addDocumentListener(
				new TemplatePathDocumentListener(this));
		box.add(this.templatePathField);
		this.templatePathField.setColumns(20);
		final JButton browseButton;
		(browseButton = new JButton(this.messages.localize("\u53c2\u7167",
				"Dialogs/PreferencePane/lbTemplatePath/BtnChoose"))).addActionListener(new BrowseButtonListener(this));
		box.add(browseButton);

		/*
		 * 画像のサムネイル生成の設定表示（PowerPoint用）
		 */
		final Box thumbnail = Box.createHorizontalBox();
		// The thumbnail row starts hidden, but PowerPointSettingsLoader still loads its controls
		// and detachShell still writes them.
		thumbnail.setVisible(false);
		this.add(thumbnail);
		thumbnail.setMaximumSize(new Dimension(1024, 30));
		(this.thumbnailCheckBox = new JCheckBox(this.messages.localize("\u5e45",
				"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1")))
				.addChangeListener(new ThumbnailCheckListener(this));
		thumbnail.add(this.thumbnailCheckBox);
		this.thumbnailSpinner = new JSpinner();
		this.thumbnailSpinner.addChangeListener(new ThumbnailSpinnerChangeListener(this));
		// Widths run from 0 to 2000 in steps of 1, starting at 0; detachShell casts the value to
		// Integer, which this int-based model supplies.
		this.thumbnailSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
		thumbnail.add(this.thumbnailSpinner);
		thumbnail.add(new JLabel(this.messages.localize(
				"\u30d4\u30af\u30bb\u30eb\u4ee5\u4e0a\u306e\u753b\u50cf\u3092\u30b5\u30e0\u30cd\u30a4\u30eb\u8868\u793a\u306b\u3059\u308b",
				"Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2")));
	}

	/* [PUBLIC METHODS] */
	/**
	 * テンプレートファイルの場所を選択するためのファイルチューザを動作させます。
	 */
	public final void chooseTemplateFile() {
		final Object key = null;
		final String target = this.messages.localize("pptx", "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
		final String name = this.messages
				.localize("MS-PowerPoint(.pptx)\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8", "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
		final JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(this.messages.localize("\u96db\u578bPowerPoint\u6587\u66f8\u306e\u9078\u629e",
				"Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
		// Restricts the dialog to files with the localized extension, pptx with the default text.
		if (key == null) fc.setFileFilter(new FileNameExtensionFilter(name, target));
		// Preselects the path already in the field so the dialog opens at the current template.
		if (this.templatePathField != null)
			fc.setSelectedFile(new File(this.templatePathField.getText()));
		if (fc.showDialog(this, "OK") == JFileChooser.APPROVE_OPTION) { //$NON-NLS-1$
			String path = fc.getSelectedFile().getPath();
			// 拡張子が無ければ補う
			if (FileHelper.getExtension(path) == null) path = path + "." + target;
			// Setting the text fires the field's document listener, so choosing a file marks the
			// pane modified.
			if (this.templatePathField != null) this.templatePathField.setText(path);
		}
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#initControls()
	 */
	@Override
	public final void initControls() {
		// The first call creates the format object and registers this pane as its synchronizer
		// once; later calls only reset that same object.
		if (this.getSettings() == null) {
			this.setSettings(new PptxExportFormat());
			this.getSettings().addSynchronizer(this);
		} else
			this.getSettings().reset();
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#save()
	 */
	@Override
	public final void save() throws FileNotFoundException {
		// Relies on the settings object that initControls creates.
		this.getSettings().save();
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#attachShell(jp.or.solnonia.common.system.shell.basic.Shell)
	 */
	@Override
	public final void attachShell(Shell config) {
		if (config != null) {
			try {
				// The cast assumes this pane is a direct child of an ExportOptionsPane; for
				// PowerPoint the depth filter and table of contents rows are hidden and section
				// numbering is shown.
				final ExportOptionsPane pane = (ExportOptionsPane) this.getParent();
				pane.depthFilterBox.setVisible(false);
				pane.tocBox.setVisible(false);
				pane.sectionNumberingBox.setVisible(true);
				config.changeDirectory("/");
				/*
				 *	「/MediaSpecific/Pptx」以下の各設定アイテムの設定
				 */
				if (!config.exists("/MediaSpecific/Pptx")) { //$NON-NLS-1$
					// The loader changes into these nodes, so they are created first; a
					// DuplicateNodeException means the node is already present and is ignored.
					try {
						// 存在しないノードを作成
						config.resolveDirectory("/MediaSpecific/Pptx/StyleSheetPath", true); //$NON-NLS-1$
						AppEnvironment.logDebug("Created specific diretory on config file. [/MediaSpecific/Pptx/StyleSheetPath]", 1);
					} catch (final DuplicateNodeException e) {
						// 既に存在しているので何もしない
					}
				}
				// IMG is checked on its own, because the parent node can exist without it.
				if (!config.exists("/MediaSpecific/Pptx/IMG")) { //$NON-NLS-1$
					try {
						// 存在しないノードを作成
						config.resolveDirectory("/MediaSpecific/Pptx/IMG", true); //$NON-NLS-1$
					} catch (final DuplicateNodeException e) {
						// 既に存在しているので何もしない
					}
				}
			} catch (final ConfigException e) {
				e.printStackTrace();
			}
			// Loading runs on the event dispatch thread after this method returns, even if the
			// node setup above failed.
			SwingUtilities.invokeLater(new PowerPointSettingsLoader(this, config));
		}
	}

	/**
	 * @see jp.or.solnonia.common.ui.swing.export.ExportPaneBase#detachShell(jp.or.solnonia.common.system.shell.basic.Shell)
	 */
	@Override
	public final void detachShell(Shell config) {
		// An unchanged pane writes nothing, so opening and closing it leaves the config as loaded,
		// apart from defaults the loader wrote.
		if ((this.modified))
			try {
				config.changeDirectory("/MediaSpecific/Pptx");
				// The template path is stored under the StyleSheetPath key, the same key
				// PowerPointSettingsLoader reads.
				config.setValue("./StyleSheetPath", this.templatePathField.getText());
				config.changeDirectory("/MediaSpecific/Pptx/IMG");
				config.setBoolean(".", "EmbedImageThumb", this.thumbnailCheckBox.isSelected());
				config.setInteger(".", "CreateImgThumbMinTh", ((Integer) this.thumbnailSpinner.getValue()).intValue());
			} catch (final ConfigException e) {
				e.printStackTrace();
			}
	}

	/* [INSTANCE VARIABLES] */
	JTextField templatePathField;
	/** PowerPointファイルの添付画像をサムネイルにするかどうか指示するチェックボックス */
	JCheckBox thumbnailCheckBox = null;
	/** PowerPointファイルの添付画像のサムネイルの最小解像度を指示するスピナー */
	JSpinner thumbnailSpinner = null;
	/**
	 * Initialized at declaration so the localized messages exist before the constructor body
	 * builds the labels.
	 */
	private final TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell(
			"/Main/Desktop/MenuBar/Tools/Export/MSPowerPoint"); //$NON-NLS-1$
}
