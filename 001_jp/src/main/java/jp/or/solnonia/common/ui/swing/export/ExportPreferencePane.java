/*
 * Builds the shared export settings panel: a bordered block of common options and the output path,
 * stacked above a format-specific AbstractPreferencePane. Widget events reach this pane through
 * small listener classes that hold a reference to it; the TOC listener enables the depth spinner
 * and marks the pane modified. loadSettings hands the filling of the widgets to
 * ExportSettingsLoader on the event dispatch thread, and saveSettings writes them under /General
 * only while modified is set. The path field and the chooser both feed setOutputPath, which
 * resolves the path and hands it to the inner pane's Exporter. export and the session calls
 * delegate to the inner pane.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Component;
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
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.PreferenceSynchronizer;
import jp.or.solnonia.common.util.export.api.Exporter;

/**
 * <p>
 * 概要: 外部フォーマット書き出し時の共通設定を行うための画面表現部品を提供します。
 *
 */
public final class ExportPreferencePane extends JPanel implements PreferenceSynchronizer
{
    private static final long serialVersionUID = 621069991585394823L;
    private String outputPath = null;
    private String extension = null;
    private String filterDescription = null;
    private AbstractPreferencePane pane = null;
    private FileNameExtensionFilter fileFilter = null;
    /**
     * One chooser is reused for every call to chooseOutputPath, so its file filter is set only on
     * the first call.
     */
    private JFileChooser fileChooser = new JFileChooser();
    JCheckBox tocCheckBox = null;
    JCheckBox sectionNumberingCheckBox = null;
    JCheckBox taskInfoCheckBox = null;
    JCheckBox commentTreeCheckBox = null;
    public JCheckBox rePageCheckBox = null;
    /**
     * Gates saveSettings; listeners set it on widget changes and ExportSettingsLoader clears it
     * after filling the widgets.
     */
    private boolean modified = false;
    /**
     * Created with fixed text; the constructor replaces it with the localized label.
     */
    JCheckBox depthFilteringCheckBox = new JCheckBox("書き出す深さを画面表示と同じにとどめる");
    JSpinner depthSpinner = new JSpinner();
    private Box pathRow = null;
    /**
     * Row boxes are public so a format pane can hide options it does not use; WordPreferencePane
     * hides tocRow, filterRow and sectionRow.
     */
    public Box tocRow = null;
    public Box filterRow = null;
    public Box sectionRow = null;
    public Box bottomRow = null;
    public Box commentRow = null;
    public Box rePageRow = null;
    JTextField pathField;

    /**
     * 国際化機能のヘルパ.
     */
    private final MessageBundle messages = Logger.getInstance().getResources()
            .getBundle("/Main/Desktop/MenuBar/Tools/Export/Common");

    /**
     * コンストラクタ.
     *
     * @param settingPane 書式ごとの設定画面
     */
    public ExportPreferencePane(AbstractPreferencePane settingPane)
    {
        super();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        JPanel commonContents = new JPanel();
        commonContents
                .setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        commonContents.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        this.add(commonContents);
        // Rows appear top to bottom in the order they are added to commonContents, not the order
        // in which they are filled.
        commonContents.setLayout(new BoxLayout(commonContents, BoxLayout.PAGE_AXIS));
        pane = settingPane;
        // The inner pane has already run init in its own constructor, so its exporter is available
        // for the lookup at the end of this constructor.
        this.add(pane);

        Box row;

        // 見出しのみ
        row = Box.createHorizontalBox();
        row.setAlignmentX(Component.RIGHT_ALIGNMENT);
        commonContents.add(row);
        JLabel label = new JLabel(messages.getString("基本設定",
                "Dialogs/PreferencePane/lbCommonSettings"));
        label.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        row.add(label);

        // table of contents
        tocRow = Box.createHorizontalBox();
        // The maximum size keeps BoxLayout from stretching the row taller than 30 pixels.
        tocRow.setMaximumSize(new Dimension(1024, 30));
        tocRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        commonContents.add(tocRow);

        tocCheckBox = new JCheckBox(messages.getString("目次を出力する",
                "Dialogs/PreferencePane/TOC/CkbOutputTOC"));
        // Every change event on the box, including those from a programmatic setSelected, runs
        // TocToggleListener.
        tocCheckBox.addChangeListener(new TocToggleListener(this));
        tocRow.add(tocCheckBox);

        depthSpinner.addChangeListener(new DepthSpinnerListener(this));

        JLabel depthLabel = new JLabel(messages.getString("深さ：",
                "Dialogs/PreferencePane/TOC/lbSectionDepth"));
        tocRow.add(depthLabel);
        // Depth ranges from 0 to 9 and starts at 3; ExportSettingsLoader replaces stored depths
        // outside that range with 4.
        depthSpinner.setModel(new SpinnerNumberModel(3, 0, 9, 1));
        tocRow.add(depthSpinner);

        // section numbering
        sectionRow = Box.createHorizontalBox();
        sectionRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        commonContents.add(sectionRow);

        sectionNumberingCheckBox = new JCheckBox(messages.getString("章立て番号を各ノードタイトルにつける",
                "Dialogs/PreferencePane/SectionNumbering/CkbSectionNumbering"));

        sectionRow.add(sectionNumberingCheckBox);
        sectionNumberingCheckBox.addChangeListener(new SectionNumberingListener(this));

        // depth filtering
        filterRow = Box.createHorizontalBox();
        filterRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        commonContents.add(filterRow);

        depthFilteringCheckBox.setText(messages.getString(
                "Sync output to open-state of branch",
                "Dialogs/PreferencePane/SyncOptions/SyncOutputToOpenState"));
        depthFilteringCheckBox.addChangeListener(new DepthFilteringListener(this));

        filterRow.add(depthFilteringCheckBox);

        // comment settings
        commentRow = Box.createHorizontalBox();
        commentRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        commentTreeCheckBox = new JCheckBox(messages.getString("コメントツリーも出力する",
                "Dialogs/PreferencePane/Comment/CkbOutputCommentTree"));

        commentTreeCheckBox.addChangeListener(new CommentTreeListener(this));

        commentRow.add(commentTreeCheckBox);
        commonContents.add(commentRow);

        bottomRow = Box.createHorizontalBox();
        bottomRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        taskInfoCheckBox = new JCheckBox(messages.getString("タスク情報を出力する",
                "Dialogs/PreferencePane/Task/CkbOutputTaskInfo"));

        taskInfoCheckBox.addChangeListener(new TaskInfoListener(this));

        bottomRow.add(taskInfoCheckBox);
        commonContents.add(bottomRow);

        // page control
        rePageRow = Box.createHorizontalBox();
        rePageRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        commonContents.add(rePageRow);

        rePageCheckBox = new JCheckBox(messages.getString("Repage with Triple CR",
                "Dialogs/PreferencePane/PageCtrl/CkbRePageWith3CR"));

        rePageCheckBox.addChangeListener(new RePageListener(this));

        rePageRow.add(rePageCheckBox);

        // export-path
        pathRow = Box.createHorizontalBox();
        pathRow.setMaximumSize(new Dimension(1024, 30));
        commonContents.add(pathRow);

        JLabel exportLabel = new JLabel(messages.getString("保存先",
                "Dialogs/PreferencePane/lbExportAs"));
        pathRow.add(exportLabel);

        pathField = new JTextField();
        pathRow.add(pathField);

        // Typed text is committed only when the field loses focus, through setOutputPath.
        pathField.addFocusListener(new PathFocusListener(this));
        pathField.addInputMethodListener(new PathInputMethodListener(this));

        pathField.setColumns(30);

        JButton exportRefButton = new JButton(messages.getString("参照",
                "Dialogs/PreferencePane/BtnChoose"));
        pathRow.add(exportRefButton);

        exportRefButton.addActionListener(new OutputPathChooseListener(this));

        // These defaults apply when the inner pane has no exporter; otherwise the exporter's
        // format id and display name become the extension and the chooser filter description.
        this.extension = "txt";
        this.filterDescription = "テキスト";

        Exporter doc = null;

        if ((doc = this.pane.getDocument()) != null)
        {
            this.extension = doc.getFormatId();
            this.filterDescription = doc.getDisplayName();

            // Registers this pane with the exporter as a PreferenceSynchronizer.
            doc.addSynchronizer(this);
        }
    }

    // setter / getter
    //

    /**
     * 書き出し先パスを取得します.
     *
     * @return 書き出し先パス
     */
    public final String getOutputPath()
    {
        return this.outputPath;
    }

    /**
     * 書き出し先パスを変更します。相対パスは絶対パスに解決されます。
     *
     * @param _path 新しい書き出し先パス
     */
    public final void setOutputPath(String _path)
    {
        // The path is normalized and made absolute against the working directory when it is
        // relative. If it then sits directly in the current directory and a document base is
        // known, it is moved into the document base.
        String oldPath = _path;

        if (oldPath != null)
        {
            oldPath = PathUtil.normalize(oldPath);
        }

        /** DEBUG **/
        Logger.log("######## Checking export Path->[" + oldPath + "]", 1);

        String newPath = null;

        if (PathUtil.isAbsolute(oldPath) == true)
        {
            Logger.log("####### export path is absolute path.", 1);

            newPath = oldPath;
        }
        else
        {
            // For example, with a working directory of /work, out.txt becomes /work/out.txt.
            File resolvedFile = new File(oldPath);

            newPath = resolvedFile.getAbsolutePath();
        }

        String parent = PathUtil.getParent(newPath);
        String home = PathUtil.getCurrentDirectory();

        /** DEBUG **/
        Logger.log("######## Resolved export Path->[" + newPath + "]", 1);

        // Continuing the example, /work equals the current directory, so the result becomes the
        // document base followed by out.txt; the concatenation adds no separator.
        if (parent.equals(home) == true)
        {
            String docBase = Logger.getDocumentBase();
            String filename = PathUtil.getFileName(newPath);
            String fixedPath = null;

            if (docBase != null)
            {
                fixedPath = docBase + filename;
            }

            if (fixedPath != null)
            {
                newPath = fixedPath;

                /** DEBUG **/
                Logger.log("######## Fixed new export Path->[" + fixedPath + "]",
                        1);
            }
        }

        //
        // ** reflect changes
        //

        this.outputPath = newPath;
        // The field shows the resolved path even when there is no exporter to receive it.
        this.pathField.setText(this.outputPath);

        if (this.pane == null)
        {
            return;
        }

        Exporter doc = null;

        if ((doc = this.pane.getDocument()) == null)
        {
            return;
        }

        // The exporter receives the same resolved path that the field now shows; without an inner
        // pane or exporter, the method stops after updating the field.
        doc.setOutputPath(this.outputPath);
    }

    /**
     * 出力形式の拡張子のみを文字列で返します.
     *
     * @return 出力形式の拡張子
     */
    public final String getExtension()
    {
        return this.extension;
    }

    public final void chooseOutputPath() // skips error check
    {
        this.fileChooser.setDialogTitle(messages.getString(
                "Choose output destination",
                "Dialogs/PreferencePane/BtnChoose/SelectionDialog/Title"));

        // With no extension set, it is derived from the current output path; if it is still
        // absent, the dialog is not shown.
        if ((this.extension == null) && (this.outputPath != null))
        {
            this.extension = PathUtil.getExtension(this.outputPath);
        }

        if (this.extension == null)
        {
            return;
        }

        if (this.fileFilter == null)
        {
            this.fileFilter = new FileNameExtensionFilter(
                    this.filterDescription, this.extension);
            this.fileChooser.setFileFilter(this.fileFilter);
        }

        if (this.outputPath != null)
        {
            // The proposed name swaps in the format's extension, e.g. /docs/plan.txt with
            // extension docx becomes /docs/plan.docx. outputPath keeps this value even if the
            // dialog is cancelled, while the text field and the exporter are left as they were.
            this.outputPath = PathUtil.removeExtension(this.outputPath);
            this.outputPath = this.outputPath + "." + this.extension;

            this.fileChooser.setSelectedFile(new File(this.outputPath));
        }
        else
        {
            // With no path yet, the chooser proposes a name of the form *.extension.
            this.fileChooser.setSelectedFile(new File("*." + this.extension));
        }

        int ret = this.fileChooser.showDialog(this, "OK");

        // 0 is JFileChooser.APPROVE_OPTION; a cancel or an error changes nothing further.
        if (ret == 0)
        {
            String newFile = this.fileChooser.getSelectedFile().getAbsolutePath();

            // A chosen name without an extension gets the format's extension, e.g. report becomes
            // report.docx, before the usual resolution in setOutputPath.
            if (PathUtil.getExtension(newFile) == null)
            {
                newFile = newFile + "." + this.extension;
            }

            setOutputPath(newFile);
        }
    }

    // dump operation
    //
    /**
     * このインタフェースを使用して、書き出しを実行します。
     *
     * @throws FileNotFoundException
     */
    public final void export() throws FileNotFoundException
    {
        Logger.log("...", 1);

        // Delegates to the inner pane's save, which the format pane may override.
        this.pane.save();

    }

    public final void startSession()
    {
        this.pane.startSession();
    }

    public final void endSession()
    {
        this.pane.endSession();
    }

    /**
     * Passes the clip region to the exporter through setConfig; nothing happens without an inner
     * pane or an exporter.
     */
    public final void addExportListener(ClipRegion _reg)
    {
        if (this.pane == null)
        {
            return;
        }

        Exporter doc = null;

        if ((doc = this.pane.getDocument()) == null)
        {
            return;
        }

        doc.setConfig(_reg);
    }

    /**
     * エクスポータ共通設定におけるチェックボタン設定を反映します.
     * この処理は内部で SwingUtilities.invokeLaterを経由して実行されます.
     */
    @Override
    public final void loadSettings(Shell settings)
    {
        if (settings == null)
        {
            return;
        }

        // The widgets are filled later on the event dispatch thread, so this method returns before
        // the settings are applied.
        SwingUtilities.invokeLater(new ExportSettingsLoader(this, settings));
    }

    @Override
    public final void saveSettings(Shell settings)
    {
        try
        {
            // Unchanged settings are not written back.
            if (this.modified == false)
            {
                return;
            }

            if (settings == null)
            {
                return;
            }

            // Six keys go under /General; DepthFiltering goes separately under /General/Filtering.
            settings.changeDirectory("/General");
            settings.setBoolean(".", "OutputIndex",
                    this.tocCheckBox.isSelected());
            settings.setBoolean(".", "AutoSectionNumbering",
                    this.sectionNumberingCheckBox.isSelected());
            // The spinner uses a SpinnerNumberModel built from ints, so its value is an Integer.
            settings.setInt(".", "IndexDepth",
                    ((Integer) (this.depthSpinner.getValue())).intValue());
            settings.setBoolean(".", "OutputCommentTree",
                    this.commentTreeCheckBox.isSelected());
            settings.setBoolean(".", "OutputTaskInfo",
                    this.taskInfoCheckBox.isSelected());
            settings.setBoolean(".", "RePageWith3CR",
                    this.rePageCheckBox.isSelected());

            settings.changeDirectory("/General/Filtering");
            settings.setBoolean(".", "DepthFiltering",
                    this.depthFilteringCheckBox.isSelected());
        }
        catch (PreferenceException pe)
        {
            // Failures are printed and not rethrown, so callers cannot tell whether the write
            // completed.
            pe.printStackTrace();
        }
    }

    /**
     * this.modifiedを変更します.
     *
     * @param status 新しい状態
     */
    public final void setModified(boolean status)
    {
        // TocToggleListener sets this to true on each change; ExportSettingsLoader sets it back to
        // false after loading.
        this.modified = status;

        /** DEBUG **/
        Logger.log("** Modified=" + status, 1);
    }

}
