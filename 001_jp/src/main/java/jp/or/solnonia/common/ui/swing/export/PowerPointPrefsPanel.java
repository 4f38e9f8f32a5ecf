/*
 * Swing pane for PowerPoint export settings: a template document path field with a chooser button,
 * and a thumbnail checkbox with a pixel-size spinner. loadConfig adjusts the rows of the parent
 * ExportPreferencePane and makes sure the Pptx and IMG configuration nodes exist. It then queues a
 * PowerPointPrefsLoader to fill the fields, and saveConfig writes them back only when the modified
 * flag is set. The three controls are package-visible so the loader can set them directly. init
 * and save delegate to a PreferenceDocument, which init creates and attaches on its first call.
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
import jp.or.solnonia.common.exception.ConfigPathException;
import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.prefs.PreferenceDocument;

/**
 * Preference pane for MS-Powerpoint export. It holds the path of the template document which will be referenced when exporting,
 * and thumbnail settings for pictures.
 */
public final class PowerPointPrefsPanel extends AbstractPreferencePane {

    private static final long serialVersionUID = 445833085370205347L;
    /**
     * Message Resource
     */
    private final MessageBundle resources = Logger.getApplication().getResourceManager()
            .getBundle("/Main/Desktop/MenuBar/Tools/Export/MSPowerPoint");
    /**
     * saveConfig writes this field's text to /MediaSpecific/Pptx/StyleSheetPath.
     */
    JTextField pathField;
    /**
     * The checkbox state is saved as the EmbedImageThumb attribute of the IMG node.
     */
    JCheckBox thumbnailCheck = null;
    /**
     * The spinner value is saved as CreateImgThumbMinTh, and the model set in the constructor
     * limits it to 0..2000 in steps of 1.
     */
    JSpinner thumbnailSpinner = null;

    public PowerPointPrefsPanel() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        // TitleBox
        {
            Box titleBox = Box.createHorizontalBox();
            add(titleBox);

            JLabel tLabel = new JLabel(resources.getText("PowerPoint出力の設定",
                    "Dialogs/PreferencePane/lbMSPowerPointSettings"));
            tLabel.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
            titleBox.add(tLabel);
        }
        add(Box.createHorizontalBox());
        // Template path
        {
            Box sheetBox = Box.createHorizontalBox();
            add(sheetBox);
            // Capping the height at 30 stops the vertical BoxLayout from stretching this row to
            // fill spare space.
            sheetBox.setMaximumSize(new Dimension(1024, 30));
            sheetBox.add(new JLabel(resources.getText("雛形文書の場所",
                    "Dialogs/PreferencePane/lbTemplatePath")));
            pathField = new JTextField();
            // The listener is attached before any text is set, so later setText calls from
            // PowerPointPrefsLoader reach it as document events.
            pathField.getDocument().addDocumentListener(new PowerPointPathListener(this));

            sheetBox.add(pathField);
            pathField.setColumns(20);
            JButton switcher = new JButton(resources.getText("参照",
                    "Dialogs/PreferencePane/lbTemplatePath/BtnChoose"));
            switcher.addActionListener(new PowerPointChooseListener(this));
            sheetBox.add(switcher);
        }
        Box sizeBox = Box.createHorizontalBox();
        // The thumbnail row is created hidden, but its checkbox and spinner are still loaded and
        // saved like the visible fields.
        sizeBox.setVisible(false);
        sizeBox.setMaximumSize(new Dimension(1024, 30));
        add(sizeBox);
        // .Thumbnail configurating
        thumbnailCheck = new JCheckBox(resources.getText("幅",
                "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
        thumbnailCheck.addChangeListener(new PowerPointThumbnailCheckListener(this));
        sizeBox.add(thumbnailCheck);
        // .Spinner to choose size.
        thumbnailSpinner = new JSpinner();
        thumbnailSpinner.addChangeListener(new PowerPointThumbnailSizeListener(this));
        thumbnailSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
        sizeBox.add(thumbnailSpinner);
        // .Thumbnail explanation
        sizeBox.add(new JLabel(resources.getText("ピクセル以上の画像をサムネイル表示にする",
                "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2")));
    }

    /**
     * Opens a file chooser filtered to the extension text from resources, with the current field
     * text preselected. On approval, the chosen path is written back to the field, and "." plus
     * that extension is appended when PathUtil.getExtension returns null. Example: with the
     * extension text "pptx", choosing C:\docs\base gives C:\docs\base.pptx.
     */
    public final void chooseTemplate() {
        // choose operationが押されたときにダイアログを開いて選択された場合の動作
        String extension = resources.getText("pptx",
                "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
        String fdesc = resources.getText("MS-PowerPoint(.pptx)ドキュメント",
                "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(resources.getText("雛型PowerPoint文書の選択",
                "Dialogs/PreferencePane/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
        FileNameExtensionFilter pptfilter = new FileNameExtensionFilter(fdesc,
                extension);
        fc.setFileFilter(pptfilter);
        if (pathField != null) {
            String selected = pathField.getText();
            fc.setSelectedFile(new File(selected));
        }
        if (fc.showDialog(this, "OK") == JFileChooser.APPROVE_OPTION) {
            String choosed = fc.getSelectedFile().getPath();
            // 拡張子が入っていない場合は拡張子を付加
            if (PathUtil.getExtension(choosed) == null) {
                // 選択されたファイル名に拡張子を加える
                choosed = choosed + "." + extension;
            }
            if (pathField != null) {
                pathField.setText(choosed);
            }
        }
    }

    /**
     * On the first call this creates and attaches a document; later calls reload the existing one.
     */
    @Override
    public final void init() {
        if (getDocument() == null) {
            setDocument(new PreferenceDocument());
            getDocument().attach(this);
        } else {
            getDocument().reload();
        }
    }

    /**
     * This method depends on a document being present, which init supplies when there is none.
     */
    @Override
    public final void save() throws FileNotFoundException {
        getDocument().store();
    }

    /**
     * Load the PowerPoint export preference from the given configuration and show it on this pane.
     * 
     * @param shell application wide preference configuration.
     */
    @Override
    public final void loadConfig(Shell shell) {
        // A null shell loads nothing and leaves the parent's rows unchanged.
        if (shell != null) {
            try {
                // The parent must be an ExportPreferencePane. A ClassCastException is not caught
                // here, because only PreferenceException is caught.
                ExportPreferencePane capsule = (ExportPreferencePane) getParent();
                capsule.filterRow.setVisible(false);
                capsule.tocRow.setVisible(false);
                capsule.sectionRow.setVisible(true);
                shell.changeDirectory("/");
                // Create specific diretory on config file.
                if (!shell.exists("/MediaSpecific/Pptx")) {
                    try {
                        // Resolving the StyleSheetPath leaf with the flag true is relied on to
                        // create the Pptx node, as the log line reports. A ConfigPathException is
                        // dropped, and setup continues.
                        shell.resolvePath("/MediaSpecific/Pptx/StyleSheetPath", true);
                        Logger.log("Created specific diretory on config file. [" + "/MediaSpecific/Pptx/StyleSheetPath"
                                + "]", 1);
                    } catch (ConfigPathException e1) {
                    }
                }
                // IMG is checked separately, so a configuration that already has Pptx but no IMG
                // node still gets one.
                if (!shell.exists("/MediaSpecific/Pptx/IMG")) {
                    try {
                        shell.resolvePath("/MediaSpecific/Pptx/IMG", true);
                    } catch (ConfigPathException e1) {
                    }
                }
            } catch (PreferenceException e) {
                e.printStackTrace();
            }
            // This is queued even when the setup above threw a PreferenceException, so the fields
            // are filled after the current event finishes.
            SwingUtilities.invokeLater(new PowerPointPrefsLoader(this, shell));
        }
    }

    /**
     * Save the PowerPoint export preference of this pane to the given configuration, if it was modified.
     */
    @Override
    public final void saveConfig(Shell shell) {
        // When the pane is unmodified, nothing is written to the shell.
        if (modified) {
            try {
                // The relative paths that follow resolve against the node chosen by the latest
                // changeDirectory call.
                shell.changeDirectory("/MediaSpecific/Pptx");
                shell.setValue("./StyleSheetPath", pathField.getText());
                shell.changeDirectory("/MediaSpecific/Pptx/IMG");
                shell.setBoolean(".", "EmbedImageThumb", thumbnailCheck.isSelected());
                // The cast holds because the spinner's model was built from int arguments, so its
                // values are Integer.
                shell.setInt(".", "CreateImgThumbMinTh", (Integer) thumbnailSpinner.getValue());
            } catch (PreferenceException e) {
                e.printStackTrace();
            }
        }
    }

}
