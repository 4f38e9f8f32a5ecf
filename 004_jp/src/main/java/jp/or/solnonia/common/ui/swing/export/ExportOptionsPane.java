/*
 * Builds the shared export options panel and stacks a format-specific ExportPaneBase below it. The
 * panel holds checkboxes for table of contents, section numbering, depth filtering, comment tree,
 * task info and repaging, plus a depth spinner and an output path field with a file chooser. The
 * constructor wires each control to a small listener class in this package, and those listeners
 * reach back into the package-private fields. attachShell schedules SettingsLoader on the event
 * thread to fill the controls from the config shell. detachShell writes the controls back only
 * while the modified flag is set, and every path the user picks is made absolute and pushed into
 * the base pane's ExportFormat.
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIShellListenerIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.format.api.ExportFormat;

public final class ExportOptionsPane extends JPanel implements TWMUIShellListenerIntf {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 621069991585394823L;

	/**
	 * Absolute, fragment-stripped path last accepted by setExportPath, or null until a path has
	 * been set.
	 */
	private String exportPath = null;
	/**
	 * Package-private so PathFocusListener can read the typed text when focus leaves the field.
	 */
	JTextField pathField;
	private String extension = null;
	private String fileTypeDescription = null;

	private ExportPaneBase basePane = null;
	private FileNameExtensionFilter fileFilter = null;
	/**
	 * One chooser reused for every browse, so its scaled size, icon and filter are set up only
	 * once.
	 */
	private JFileChooser fileChooser = new JFileChooser();

	/**
	 * These checkboxes are package-private because SettingsLoader fills them and TocCheckListener
	 * reads tocCheckBox directly.
	 */
	JCheckBox tocCheckBox = null;
	JCheckBox sectionNumberingCheckBox = null;
	JCheckBox taskInfoCheckBox = null;
	JCheckBox commentTreeCheckBox = null;
	public JCheckBox rePageCheckBox = null;

	/**
	 * Set by the control listeners and cleared by SettingsLoader after loading; detachShell writes
	 * to the config only while it is true.
	 */
	private boolean modified = false;
	JCheckBox depthFilterCheckBox = new JCheckBox("書き出す深さを画面表示と同じにとどめる");
	public JSpinner depthSpinner = new JSpinner();

	private Box pathBox = null;
	public Box tocBox = null;
	public Box depthFilterBox = null;
	public Box sectionNumberingBox = null;
	public Box taskInfoBox = null;
	public Box commentTreeBox = null;
	public Box rePageBox = null;
	private JLabel depthLabel = null;

	//messages
	private final TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/Common");


	/**
	 * The pane must be fully built before it is passed in: its ExportFormat supplies the default
	 * file extension, and this panel registers itself as a synchronizer on that format.
	 */
	public ExportOptionsPane(final ExportPaneBase pane) {
		super();
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// --------
		final JPanel lowerPane = new JPanel();
		lowerPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		lowerPane.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
		// BoxLayout with PAGE_AXIS stacks children in the order they are added, so these common
		// options sit above the format-specific pane.
		this.add(lowerPane);
		lowerPane.setLayout(new BoxLayout(lowerPane, BoxLayout.PAGE_AXIS));
		// --------
		this.basePane = pane;
		// Adding the base pane here makes this panel its parent, and WordExportPane.attachShell
		// relies on that when it casts getParent() to hide boxes.
		this.add(this.basePane);
		// --------
		Box headBox = Box.createHorizontalBox();
		headBox.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
		lowerPane.add(headBox);
		JLabel mBasicSettingsLable = new JLabel(this.messages.localize("基本設定", "Dialogs/PreferencePane/lbCommonSettings"));
		final Font plain14 = new Font("MS UI Gothic", Font.PLAIN, 14);
		mBasicSettingsLable.setFont(plain14);
		mBasicSettingsLable.setHorizontalAlignment(SwingConstants.LEFT);
		headBox.add(mBasicSettingsLable);
		// --------
		this.tocBox = Box.createHorizontalBox();
		this.tocBox.setMaximumSize(new Dimension(1024, 30));
		this.tocBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		lowerPane.add(this.tocBox);
		this.tocCheckBox = new JCheckBox(this.messages.localize("目次を出力する", "Dialogs/PreferencePane/TOC/CkbOutputTOC"));
		this.tocCheckBox.addChangeListener(
				new TocCheckListener(this)
				);
		this.tocBox.add(this.tocCheckBox);
		// --------
		this.depthSpinner.addChangeListener(
				new DepthSpinnerListener(this)
				);
		this.depthLabel = new JLabel(this.messages.localize("深さ：", "Dialogs/PreferencePane/TOC/lbSectionDepth"));
		this.tocBox.add(this.depthLabel);
		// Depth starts at 3 and is limited to 0 through 9; SettingsLoader replaces stored values
		// outside that range with 4.
		this.depthSpinner.setModel(new SpinnerNumberModel(3, 0, 9, 1));
		this.tocBox.add(this.depthSpinner);
		// --------
		this.sectionNumberingBox = Box.createHorizontalBox();
		this.sectionNumberingBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		lowerPane.add(this.sectionNumberingBox);
		this.sectionNumberingCheckBox = new JCheckBox(this.messages.localize("章立て番号を各ノードタイトルにつける", "Dialogs/PreferencePane/SectionNumbering/CkbSectionNumbering"));
		this.sectionNumberingBox.add(this.sectionNumberingCheckBox);
		// --------
		this.sectionNumberingCheckBox.addChangeListener(
				new SectionNumberingCheckListener(this)
				);
		// --------
		this.depthFilterBox = Box.createHorizontalBox();
		this.depthFilterBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		lowerPane.add(this.depthFilterBox);
		this.depthFilterCheckBox.setText(this.messages.localize("Sync output to open-state of branch", "Dialogs/PreferencePane/SyncOptions/SyncOutputToOpenState"));
		this.depthFilterCheckBox.addChangeListener(
				new DepthFilterCheckListener(this)
				);
		this.depthFilterBox.add(this.depthFilterCheckBox);
		// --------
		this.commentTreeBox = Box.createHorizontalBox();
		this.commentTreeBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		// --------
		this.commentTreeCheckBox = new JCheckBox(this.messages.localize("コメントツリーも出力する", "Dialogs/PreferencePane/Comment/CkbOutputCommentTree"));
		this.commentTreeCheckBox.addChangeListener(
				new CommentTreeCheckListener(this)
				);
		this.commentTreeBox.add(this.commentTreeCheckBox);
		lowerPane.add(this.commentTreeBox);
		// --------
		this.taskInfoBox = Box.createHorizontalBox();
		this.taskInfoBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		// --------
		this.taskInfoCheckBox = new JCheckBox(this.messages.localize("タスク情報を出力する", "Dialogs/PreferencePane/Task/CkbOutputTaskInfo"));
		this.taskInfoCheckBox.addChangeListener(
				new TaskInfoCheckListener(this)
				);
		this.taskInfoBox.add(this.taskInfoCheckBox);
		lowerPane.add(this.taskInfoBox);
		// --------
		this.rePageBox = Box.createHorizontalBox();
		this.rePageBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		// --------
		lowerPane.add(this.rePageBox);
		this.rePageCheckBox = new JCheckBox(this.messages.localize("Repage with Triple CR", "Dialogs/PreferencePane/PageCtrl/CkbRePageWith3CR"));
		this.rePageCheckBox.addChangeListener(
				new RePageCheckListener(this)
				);
		this.rePageBox.add(this.rePageCheckBox);
		// --------
		this.pathBox = Box.createHorizontalBox();
		this.pathBox.setMaximumSize(new Dimension(1024, 30));
		lowerPane.add(this.pathBox);
		JLabel mldexportAs = new JLabel(this.messages.localize("保存先", "Dialogs/PreferencePane/lbExportAs"));
		this.pathBox.add(mldexportAs);
		this.pathField = new JTextField();
		this.pathBox.add(this.pathField);
		// Losing focus commits whatever the user typed, through the same normalization as a path
		// picked in the chooser.
		this.pathField.addFocusListener(
				new PathFocusListener(this)
				);
		this.pathField.addInputMethodListener(
				new EmptyInputMethodListener()
				);
		this.pathField.setColumns(30);
		JButton mBtnChoose = new JButton(this.messages.localize("参照", "Dialogs/PreferencePane/BtnChoose"));
		this.pathBox.add(mBtnChoose);
		mBtnChoose.addActionListener(
				new ExportPathChooseListener(this)
				);
		// --------
		this.extension = "txt";
		// Text-file defaults, used only when the base pane has no ExportFormat; otherwise the
		// format's extension and description replace them.
		this.fileTypeDescription = "テキスト";
		{
			// Registering as a synchronizer ties this panel to the format's shell attach and
			// detach cycle.
			final ExportFormat settings = this.basePane.getSettings();
			if (settings != null) {
				this.extension = settings.getExtension();
				this.fileTypeDescription = settings.getDescription();
				settings.addSynchronizer(this);
			}
		}
		SwingDialogUtil.setScaledSize(this.fileChooser, 600, 400);
		AppIconProvider.applyIcon(this.fileChooser, null);
	}

	/**
	 * @return the exportPath
	 */
	public final String getExportPath() {
		return this.exportPath;
	}

	/**
	 * @param exportPath the exportPath to set
	 */
	public final void setExportPath(final String exportPath) {
		// Any fragment is stripped first. A relative path is resolved against the JVM working
		// directory by File.getAbsolutePath, so "out.txt" becomes the working directory plus
		// "/out.txt". The result is then stored, shown in the field and copied into the format
		// settings when they exist.
		String absPath = exportPath;
		if (absPath != null) {
			absPath = FileHelper.stripFragment(absPath);
		}
		AppEnvironment.logDebug("######## Checking export Path->[" + absPath + "]", 1);
		if ( FileHelper.isAbsolutePath(absPath)) {
			AppEnvironment.logDebug("####### export path is absolute path.", 1);
		} else {	//relative path. make absolute path.
			final File targetFile = new File(absPath);
			absPath = targetFile.getAbsolutePath();
		}
		FileHelper.getParentPath(absPath);
		final String cwdPath = FileHelper.getParentDirectory();
		AppEnvironment.logDebug("######## CWD Path->[" + cwdPath + "]", 1);
		AppEnvironment.logDebug("######## Resolved export Path->[" + absPath + "]", 1);
		this.exportPath = absPath;
		this.pathField.setText(this.exportPath);
		// Field and text stay updated even without a base pane or settings; only the push to the
		// format is skipped.
		if (this.basePane == null) {
			return;
		}
		ExportFormat settings = this.basePane.getSettings();
		if (settings == null) {
			return;
		}
		settings.setOutputPath(this.exportPath);
	}
	/**
	 * @return the extension
	 */
	public final String getExtension() {
		return this.extension;
	}

	/**
	 * Opens the chooser seeded from the current path and stores the confirmed file through
	 * setExportPath. Nothing happens if no extension is known and none can be read from the
	 * current path.
	 */
	public final void chooseExportFile() {
		this.fileChooser.setDialogTitle(this.messages.localize("Choose output destination", "Dialogs/PreferencePane/BtnChoose/SelectionDialog/Title"));
		// The extension is filled from the current path only when none is known yet, so a
		// format-supplied extension always takes priority.
		if ((this.extension == null) && (this.exportPath != null)) {
			this.extension = FileHelper.getExtension(this.exportPath);
		}
		if (this.extension == null) {
			return;
		}
		// The filter is created once and then kept, so later changes to extension or description
		// do not alter it.
		if (this.fileFilter == null) {
			this.fileFilter = new FileNameExtensionFilter(this.fileTypeDescription, this.extension);
			this.fileChooser.setFileFilter(this.fileFilter);
		}
		// The current path is given the active extension before it is preselected; with extension
		// "txt", a saved "/tmp/out.md" is shown ending in ".txt". The field itself changes here
		// even if the dialog is cancelled.
		if (this.exportPath != null) {
			this.exportPath = FileHelper.removeExtension(this.exportPath);
			this.exportPath = this.exportPath + "." + this.extension;
			final File targetFile = new File(this.exportPath);
			this.fileChooser.setSelectedFile(targetFile);
		}
		else {
			// With no path yet, a wildcard name such as "*.txt" is preselected.
			this.fileChooser.setSelectedFile(new File("*." + this.extension));
		}
		if (this.fileChooser.showDialog(this, "OK") == JFileChooser.APPROVE_OPTION) {
			String choosenPath = this.fileChooser.getSelectedFile().getAbsolutePath();
			final String ext = FileHelper.getExtension(choosenPath);
			// A name typed without an extension gets the active one appended, so "report" becomes
			// "report.txt" before it is stored.
			if (ext == null) { // if there is no ext part, add it manually.
				choosenPath += "." + this.extension;
			}
			this.setExportPath(choosenPath);
		}
	}

	//operations
	/**
	 * @throws FileNotFoundException
	 */
	public final void save() throws FileNotFoundException {
		AppEnvironment.logDebug("...", 1);
		// Saving is delegated to the format pane, which saves its ExportFormat.
		this.basePane.save();
	}

	public final void startExport() {
		// Calls commit on the base pane, which asks its settings to save their template.
		this.basePane.commit();
	}

	public final void previewOutput() {
		// Calls revert on the base pane, which asks its settings to load their template.
		this.basePane.revert();
	}

	/**
	 * @param listener
	 */
	public final void setListener(final TWMUIViewIntf listener) {
		// Hands the viewer to the ExportFormat; the call is silently ignored when there is no base
		// pane or no settings.
		if (this.basePane == null) {
			return;
		}
		final ExportFormat settings = this.basePane.getSettings();
		if (settings == null) {
			return;
		}
		settings.setViewer(listener);
	}

	@Override
	public final void attachShell(final Shell config) {
		// Loading is deferred to the event dispatch thread because SettingsLoader changes Swing
		// controls.
		if (config != null) SwingUtilities.invokeLater( new SettingsLoader(this, config) );
	}

	@Override
	public final void detachShell(final Shell config) {
		// An unchanged panel leaves the config untouched, so values loaded at attach are not
		// rewritten.
		if (!this.modified) return;
		if (config != null) {
			// All keys share one try block, so a ConfigException on an early key leaves the later
			// ones, including the filtering flag, unwritten.
			try {
				config.changeDirectory("/General");
				config.setBoolean(".", "OutputIndex", this.tocCheckBox.isSelected());
				config.setBoolean(".", "AutoSectionNumbering", this.sectionNumberingCheckBox.isSelected());
				config.setInteger(".", "IndexDepth", (Integer)this.depthSpinner.getValue());
				config.setBoolean(".", "OutputCommentTree", this.commentTreeCheckBox.isSelected());
				config.setBoolean(".", "OutputTaskInfo", this.taskInfoCheckBox.isSelected());
				config.setBoolean(".", "RePageWith3CR", this.rePageCheckBox.isSelected());
				config.changeDirectory("/General/Filtering");
				config.setBoolean(".", "DepthFiltering", this.depthFilterCheckBox.isSelected());
			}
			catch (final ConfigException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * @param modified the modified to set
	 */
	public final void setModified(final boolean modified) {
		// Logs every change of the flag, which helps trace which control marked the panel as
		// edited.
		this.modified = modified;
		AppEnvironment.logDebug("** Modified=" + modified, 1);
	}
}
