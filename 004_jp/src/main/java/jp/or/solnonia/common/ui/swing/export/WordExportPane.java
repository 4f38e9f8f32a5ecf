/*
 * Word (docx) export settings pane: a template path with browse and reset buttons, and an option
 * to thumbnail images at or above a pixel width. initControls gives it a DocxExportFormat.
 * attachShell hides the shared options that do not apply to this format, creates the
 * "/MediaSpecific/Docx" config nodes with defaults when missing, and queues WordSettingsLoader.
 * detachShell writes the template path and thumbnail settings back only when the modified flag is
 * set.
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
import jp.or.solnonia.common.util.format.DocxExportFormat;

public final class WordExportPane extends ExportPaneBase {

	/** Serial Version UID */
	private static final long serialVersionUID = 445833085070205347L;

	/**
	 * Package-private so WordSettingsLoader can fill it.
	 */
	JTextField templatePathField;
	JCheckBox thumbnailCheckBox = null;
	JSpinner thumbnailSizeSpinner = null;
	private final TWMUIMessageShell messages =
			AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/MSWord");

	/**
	 * Default コンストラクタ
	 */
	public WordExportPane() {
		// super() has already run initControls, so the DocxExportFormat exists before any of these
		// controls are built.
		super();
		final BoxLayout boxLayout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(boxLayout);
		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		Box headBox = Box.createHorizontalBox();
		this.add(headBox);
		JLabel mBasicSettingsLable = new JLabel(this.messages.localize("Word出力の設定", "Dialogs/PreferencePane/lbMSWordSettings"));
		final Font plain14 = new Font("MS UI Gothic", Font.PLAIN, 14);
		mBasicSettingsLable.setFont(plain14);
		headBox.add(mBasicSettingsLable);
		Box imageBox = Box.createHorizontalBox();
		this.add(imageBox);
		// ----------------
		Box pathBox = Box.createHorizontalBox();
		this.add(pathBox);
		pathBox.setMaximumSize(new Dimension(1024, 30));
		JLabel pathLabel = new JLabel(this.messages.localize("雛型の場所", "Dialogs/PreferencePane/lbTemplatePath"));
		pathBox.add(pathLabel);
		this.templatePathField = new JTextField();
		// Edits to the path text are tracked through a document listener, which also sees text set
		// by resetTemplatePath and by the loader.
		this.templatePathField.getDocument().addDocumentListener(
				new TemplatePathDocumentListener(this)
				);

		pathBox.add(this.templatePathField);
		this.templatePathField.setColumns(20);
		JButton mBtnChoose = new JButton(this.messages.localize("参照", "Dialogs/PreferencePane/lbTemplatePath/BtnChoose"));
		mBtnChoose.addActionListener(
				new TemplateChooseListener(this)
				);

		pathBox.add(mBtnChoose);
		JButton mBtnReset = new JButton(this.messages.localize("Reset", "Dialogs/PreferencePane/lbTemplatePath/BtnReset"));
		mBtnReset.addActionListener(
				new TemplateResetListener(this)
				);

		pathBox.add(mBtnReset);
		//イメージのサムネイル化ボックス
		Box thumbnailBox = Box.createHorizontalBox();
		thumbnailBox.setMaximumSize(new Dimension(1024, 30));
		this.add(thumbnailBox);
		this.thumbnailCheckBox = new JCheckBox(this.messages.localize("幅", "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
		this.thumbnailCheckBox.addChangeListener(
				new WordThumbnailCheckListener(this)
				);
		thumbnailBox.add(this.thumbnailCheckBox);
		this.thumbnailSizeSpinner = new JSpinner();
		this.thumbnailSizeSpinner.addChangeListener(
				new WordThumbnailSizeListener(this)
				);
		// Thumbnail width starts at 0 and is limited to 0 through 2000 pixels; WordSettingsLoader
		// sets the stored value.
		this.thumbnailSizeSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
		thumbnailBox.add(this.thumbnailSizeSpinner);
		thumbnailBox.add(
				new JLabel(this.messages.localize("ピクセル以上の画像をサムネイル表示にする", "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2"))
				);
	}

	/**
	 * Lets the user pick a template file and puts the chosen path into the field. The path is
	 * taken without making it absolute, and a name without an extension gets the localized
	 * extension appended.
	 */
	public final void chooseTemplate() {
		final String extension = this.messages.localize("docx", "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
		final String description = this.messages.localize("MS-Word(.docx)ドキュメント", "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
		FileNameExtensionFilter fileFilter = null;
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(this.messages.localize("雛型Word文書の選択", "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
		if (fileFilter == null) {
			fileFilter = new FileNameExtensionFilter(description, extension);
			fileChooser.setFileFilter(fileFilter);
		}
		// The field's current text, even when empty, seeds the chooser's selected file.
		if (this.templatePathField != null) {
			final String absPath = this.templatePathField.getText();
			final File targetFile = new File(absPath);
			fileChooser.setSelectedFile(targetFile);
		}
		// A cancelled dialog leaves the field unchanged.
		if (fileChooser.showDialog(this, "OK") == JFileChooser.APPROVE_OPTION) {
			String ext;
			String choosenPath = fileChooser.getSelectedFile().getPath();
			ext = FileHelper.getExtension(choosenPath);
			if (ext == null) {
				choosenPath += "." + extension;
			}
			if (this.templatePathField != null) {
				this.templatePathField.setText(choosenPath);
			}
		}
	}

	/**
	 * Called from the base constructor, when settings are always still null, so the first branch
	 * creates the DocxExportFormat; the reset branch applies only to later calls.
	 */
	@Override
	public final void initControls() {
		if (this.getSettings() == null) {
			this.setSettings(new DocxExportFormat());
			this.getSettings().addSynchronizer(this);
		}
		else { //getSettings() != null
			this.getSettings().reset();
		}
	}

	@Override
	public final void save() throws FileNotFoundException {
		// Unlike the base version, this has no null check and relies on initControls having set a
		// format.
		this.getSettings().save();
	}

	@Override
	public final void attachShell(final Shell config) {
		// Requires this pane's parent to be an ExportOptionsPane, which holds when the pane was
		// passed to that panel's constructor; the three shared boxes are hidden for this format.
		if (config != null) {
			try {
				((ExportOptionsPane) this.getParent()).depthFilterBox.setVisible(false);
				((ExportOptionsPane) this.getParent()).tocBox.setVisible(false);
				((ExportOptionsPane) this.getParent()).sectionNumberingBox.setVisible(false);
				config.changeDirectory("/");
				// Creating the StyleSheetPath node also creates its parents, so the later
				// changeDirectory calls in the loader and in detachShell find them.
				if ( !config.exists("/MediaSpecific/Docx")) {
					try {
						config.resolveDirectory("/MediaSpecific/Docx/StyleSheetPath", true);
						AppEnvironment.logDebug("Created specific diretory on config file. [/MediaSpecific/Docx/StyleSheetPath]", 1);
					} catch (final DuplicateNodeException ex) {}
				}
				// A new IMG node is seeded with thumbnails enabled and a 400 pixel threshold.
				if (!config.exists("/MediaSpecific/Docx/IMG")) {
					try {
						config.resolveDirectory("/MediaSpecific/Docx/IMG", true);
						config.setBoolean("/MediaSpecific/Docx/IMG", "EmbedImageThumb", true);
						config.setEntry("/MediaSpecific/Docx/IMG", "CreateImgThumbMinTh", "400");
					} catch (final DuplicateNodeException ex) {}
				}
			}
			catch (final ConfigException ce) {
				ce.printStackTrace();
			}
			// Queued after the nodes are ensured, so the loader always runs against a config that
			// already has them.
			SwingUtilities.invokeLater( new WordSettingsLoader(this, config) );
		}
	}
	/**
	 * @return the default template path
	 */
	protected final String resetTemplatePath() {
		// The default is built from the system config home; the pane is marked modified, and the
		// path is returned so the loader can also store it in the config.
		final String defaultTemplatePath = AppEnvironment.getSystemConfigHome() + "templates/docx/style/default.docx";
		this.templatePathField.setText(defaultTemplatePath);
		this.setModified(true);
		return defaultTemplatePath;
	}

	@Override
	public final void detachShell(final Shell config) {
		// Nothing is written unless a control or a reset changed something since loading.
		if ( !this.modified) return;
		// One try block covers all writes, so a failure on the template path also skips the
		// thumbnail settings.
		try {
			config.changeDirectory("/MediaSpecific/Docx");
			config.setValue("./StyleSheetPath", this.templatePathField.getText());
			config.changeDirectory("/MediaSpecific/Docx/IMG");
			config.setBoolean(".", "EmbedImageThumb", this.thumbnailCheckBox.isSelected());
			config.setInteger(".", "CreateImgThumbMinTh", (Integer)this.thumbnailSizeSpinner.getValue());
		}
		catch (final ConfigException ce) {
			ce.printStackTrace();
		}
	}
}
