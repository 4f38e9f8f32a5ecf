/*
 * Word-specific export settings panel, placed under ExportPreferencePane: a template path with a
 * chooser, and a thumbnail option with a minimum width spinner. init, run from the base
 * constructor, creates a WordExporter and registers this pane with it. loadSettings hides the
 * common rows that do not apply and creates missing nodes under /MediaSpecific/Docx with defaults.
 * It then queues WordSettingsLoader to fill the widgets on the event dispatch thread. saveSettings
 * writes the widget values back to the same nodes while modified is set.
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.error.NodeCreationException;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.export.WordExporter;

public final class WordPreferencePane extends AbstractPreferencePane
{
    private static final long serialVersionUID = 445833085070205347L;
    /**
     * Holds the template path; WordSettingsLoader fills it and saveSettings stores it as
     * StyleSheetPath.
     */
    JTextField pathField;
    JCheckBox embedThumbCheckBox = null;
    JSpinner thumbSpinner = null;

    /**
     * 国際化機能のヘルパ.
     */
    private final MessageBundle messages = Logger.getInstance().getResources()
            .getBundle("/Main/Desktop/MenuBar/Tools/Export/MSWord");

    // constructor
    //
    public WordPreferencePane()
    {
        // init has already run inside this call, before this class's field initializers; it
        // touches only the base class's document.
        super();

        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

        Box header = Box.createHorizontalBox();
        this.add(header);

        // label row
        JLabel label = new JLabel(messages.getString("Word出力の設定",
                "Dialogs/PreferencePane/lbMSWordSettings"));
        label.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
        header.add(label);

        // void row
        this.add(Box.createHorizontalBox());

        // style-sheet row
        Box docRow = Box.createHorizontalBox();
        this.add(docRow);
        // Rows are capped at 30 pixels high so BoxLayout does not stretch them.
        docRow.setMaximumSize(new Dimension(1024, 30));

        JLabel stylePathLabel = new JLabel(messages.getString("雛型の場所",
                "Dialogs/PreferencePane/lbTemplatePath"));
        docRow.add(stylePathLabel);

        this.pathField = new JTextField();
        this.pathField.getDocument().addDocumentListener(new TemplatePathDocumentListener(this));
        docRow.add(this.pathField);

        pathField.setColumns(20);

        JButton styleRefButton = new JButton(messages.getString("参照",
                "Dialogs/PreferencePane/lbTemplatePath/BtnChoose"));
        styleRefButton.addActionListener(new TemplateChooseListener(this));
        docRow.add(styleRefButton);

        // option row
        Box thumbRow = Box.createHorizontalBox();
        thumbRow.setMaximumSize(new Dimension(1024, 30));
        this.add(thumbRow);

        this.embedThumbCheckBox = new JCheckBox(messages.getString("幅",
                "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
        this.embedThumbCheckBox.addChangeListener(new EmbedThumbListener(this));
        thumbRow.add(this.embedThumbCheckBox);

        this.thumbSpinner = new JSpinner();
        this.thumbSpinner.addChangeListener(new ThumbSizeListener(this));

        // Width ranges from 0 to 2000 pixels and starts at 0; WordSettingsLoader overwrites it
        // unless the stored value is -1.
        this.thumbSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
        thumbRow.add(this.thumbSpinner);

        JLabel thumbLabel = new JLabel(messages.getString(
                "ピクセル以上の画像をサムネイル表示にする",
                "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2"));
        thumbRow.add(thumbLabel);
    }

    // UI operation
    //

    /**
     * Stylesheetに指定するドキュメントファイルをファイルチューザーで選択します.
     */
    public final void chooseTemplate() // skips error check
    {
        String typeAndDescription = null;

        // The bundle value for this key, defaulting to docx, is the extension the filter accepts
        // and the one appended to a chosen name that has none.
        typeAndDescription = "docx";
        typeAndDescription = messages.getString(typeAndDescription,
                "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");

        FileNameExtensionFilter fileFilter = new FileNameExtensionFilter(
                messages.getString("MS-Word(.docx)ドキュメント",
                        "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType"),
                typeAndDescription);
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle(messages.getString("雛型Word文書の選択",
                "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/Title"));

        fileChooser.setFileFilter(fileFilter);
        String filePath = null;

        if (this.pathField != null)
        {
            filePath = this.pathField.getText();
            // Pre-selects whatever the template field currently holds.
            fileChooser.setSelectedFile(new File(filePath));
        }

        int ret = fileChooser.showDialog(this, "OK");

        // 0 is JFileChooser.APPROVE_OPTION; on approval only the text field changes, and the value
        // reaches the settings through saveSettings.
        if (ret == 0)
        {
            filePath = fileChooser.getSelectedFile().getPath();

            // For example, a chosen name mytemplate becomes mytemplate.docx with the default
            // extension.
            if (PathUtil.getExtension(filePath) == null)
            {
                filePath = filePath + "." + typeAndDescription;
            }

            if (this.pathField != null)
            {
                this.pathField.setText(filePath);
            }
        }
    }

    @Override
    public final void init()
    {
        // During construction the document is still null, so a new WordExporter is created; the
        // else branch runs only if init is called again later.
        if (this.getDocument() == null)
        {
            this.setDocument(new WordExporter());

            this.getDocument().addSynchronizer(this);
        }
        else
        {
            this.getDocument().initialize();
        }
    }

    @Override
    public final void save() throws FileNotFoundException
    {
        // Unlike the base save, this method has no null check; init sets the document during
        // construction.
        this.getDocument().export();
    }

    /**
     * Word出力設定を読み込みます.
     */
    @Override
    public final void loadSettings(Shell settings)
    {
        if (settings == null)
        {
            return;
        }

        try
        {
            // Must run after this pane is added to an ExportPreferencePane. A different parent
            // fails the cast and a missing one fails at the row access, and the
            // PreferenceException handler catches neither.
            ExportPreferencePane parent = (ExportPreferencePane) this.getParent();

            // The table of contents, section numbering and depth filtering rows are hidden for
            // Word.
            parent.filterRow.setVisible(false);
            parent.tocRow.setVisible(false);
            parent.sectionRow.setVisible(false);

            settings.changeDirectory("/");

            String specificDir = "/MediaSpecific/Docx";

            // The StyleSheetPath node is created only when the whole Docx node is missing;
            // creation failures are ignored.
            if (settings.exists(specificDir) == false)
            {
                try
                {
                    settings.resolvePath(specificDir
                            + "/StyleSheetPath", true);
                    Logger.log("Created specific diretory on config file. ["
                            + specificDir + "/StyleSheetPath]", 1);
                }
                catch (NodeCreationException ne)
                {
                    // NOP
                }
            }

            if (settings.exists(specificDir + "/IMG") == false)
            {
                try
                {
                    settings.resolvePath(specificDir + "/IMG", true);

                    // Defaults for a new IMG node: thumbnails on, with a 400 pixel threshold
                    // stored as text and read back as an int by the loader.
                    settings.setBoolean(specificDir + "/IMG",
                            "EmbedImageThumb", true);
                    settings.setAttribute(specificDir + "/IMG",
                            "CreateImgThumbMinTh", "400");
                }
                catch (NodeCreationException ne)
                {
                    // NOP
                }
            }
        }
        catch (PreferenceException pe)
        {
            pe.printStackTrace();
        }

        // Queued even after a preference failure, so the loader still fills the widgets from
        // whatever nodes exist.
        SwingUtilities.invokeLater(new WordSettingsLoader(this, settings));
    }

    @Override
    public final void saveSettings(Shell settings)
    {
        // Only changed settings are written; the template path is a node value, and the thumbnail
        // options are attributes of IMG.
        if (this.modified == false)
        {
            return;
        }

        try
        {
            settings.changeDirectory("/MediaSpecific/Docx");
            settings.setValue("./StyleSheetPath",
                    this.pathField.getText());
            settings.changeDirectory("/MediaSpecific/Docx/IMG");
            settings.setBoolean(".", "EmbedImageThumb",
                    this.embedThumbCheckBox.isSelected());
            // The spinner model holds ints, so the value casts to Integer.
            settings.setInt(".", "CreateImgThumbMinTh",
                    ((Integer) (this.thumbSpinner.getValue())).intValue());
        }
        catch (PreferenceException pe)
        {
            pe.printStackTrace();
        }
    }
}
