/*
 * Builds and runs the Excel (xlsx) export settings panel. buildUi lays out the checkboxes, text
 * fields and spinner, and hooks each one to a small listener that marks the pane modified.
 * loadSettings hides rows of the parent ExportPreferencePane and makes sure the
 * /MediaSpecific/Xlsx nodes exist in the Shell config. It then queues a LoadSettingsTask on the
 * event thread to copy the stored values into the controls. saveSettings writes the controls back
 * only while the modified flag is set. init creates or resets the XlsxExporter document, and save
 * hands an attached TimelineModel to an ExcelExporter serializer before exporting.
 */
package jp.or.solnonia.common.ui.swing.export;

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
import jp.or.solnonia.common.fileopen.timeline.TimelineModel;
import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.ConfigNodeException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.export.XlsxExporter;
import jp.or.solnonia.common.util.serializers.ExcelExporter;
import jp.or.solnonia.common.util.serializers.base.Serializer;

/**
 * Excel(xlsx)出力設定表示パネルです。
 * 
 */
public final class ExcelExportPane extends AbstractPreferencePane {

    /** このクラスのシリアル番号 */
    private static final long serialVersionUID = 445833085070205347L;

    /**
     * 画像をサムネイル表示にするかどうかをあらわすチェックボックスです。
     */
    JCheckBox widthCheckBox = null;

    /**
     * 図のサムネイル化をおこなうしきい幅（ピクセル）を入力するスピナです。
     */
    JSpinner thumbThresholdSpinner = null;

    /** テンプレートの入力用テキストフィールド */
    JTextField templatePathField;

    /**
     * 入力欄：表挿入位置指定文字列
     */
    JTextField insertPositionField;

    /**
     * チェックボックス：雛形を使用する
     */
    JCheckBox useTemplateCheckBox = new JCheckBox("雛形を使用する");

    /**
     * テンプレート入力について意味的にまとめたボックスです。 [使用するテンプレートファイル]ボタンの状態管理にも使用します。
     */
    Box templateBox = null;

    /**
     * チェックボックス：セルを実線で囲む
     */
    JCheckBox drawCellLinesCheckBox = null;

    /**
     * チェックボックス：タスクノードのみ出力
     */
    JCheckBox outputOnlyTasksCheckBox = null;

    /**
     *　チェックボックス：本文出力
     */
    JCheckBox outputBodyCheckBox = null;

    /**
     * チェックボックス：タイトル出力
     */
    JCheckBox outputTitleCheckBox = null;

    /**
     * チェックボックス：セル結合
     */
    JCheckBox joinCellsCheckBox = null;

    /**
     * チェックボックス：行列入れ替え
     */
    JCheckBox exchangeRowColCheckBox = null;

    /**
     * ラベル辞書
     */
    private final MessageBundle labels = Logger.getApplication().getMessageCatalog().getBundle("/Main/Desktop/MenuBar/Tools/Export" + "/MSExcel");

    /**
     * タイムラインのモデルクラス
     */
    private TimelineModel config = null;

    /**
     * インスタンスを初期化します。
     */
    public ExcelExportPane() {
        // config stays null on this path, so buildUi leaves the title and row/column swap
        // checkboxes enabled.
        buildUi();
    }

    /**
     * インスタンスを初期化します。 タイムラインからの起動
     *
     * @param config タイムラインのモデル
     */
    public ExcelExportPane(TimelineModel config) {
        // This must be set before buildUi runs, because buildUi reads config to decide whether to
        // disable the title and row/column swap checkboxes.
        this.config = config;
        buildUi();
    }

    /**
     * フレーム上に表示するコンポーネントを配置します。
     */
    private void buildUi() {

        // >>	外枠を定義
        {
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            EtchedBorder contentsBorder = new EtchedBorder(EtchedBorder.LOWERED, null, null);
            setBorder(contentsBorder);
        }
        // <<

        // >> Excel出力の設定
        {
            Box hBox = Box.createHorizontalBox();
            // An alignment of 1 is right alignment inside the page-axis BoxLayout of the panel.
            hBox.setAlignmentX(1);
            add(hBox);

            JLabel label;
            label = new JLabel(this.labels.getLabel("Excel出力の設定", "Dialogs/PreferencePane/lbMSExcelSettings"));
            label.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
            hBox.add(label);
        }
        // <<

        // >>雛形を使用する＆表挿入位置 文字列
        Box useTemplateRow;
        {
            // >>	雛形を使用する＆表挿入位置文字列の入力ボックス
            useTemplateRow = Box.createHorizontalBox();
            add(useTemplateRow);

            // A checkbox ChangeListener fires on every button-model change, including press and
            // arm, not only on selection. Each of those changes, and each setSelected call, marks
            // the pane modified.
            this.useTemplateCheckBox.addChangeListener(new UseTemplateStateListener(this));
            // The action listener runs on clicks but not on setSelected. So when settings are
            // loaded, templateBox keeps its previous enabled state.
            this.useTemplateCheckBox.addActionListener(new UseTemplateActionListener(this));
            useTemplateRow.add(this.useTemplateCheckBox);

            // 表挿入位置文字列
            useTemplateRow.add(new JLabel("表挿入位置指定文字列："));

            this.insertPositionField = new JTextField();
            useTemplateRow.add(this.insertPositionField);
            this.insertPositionField.setColumns(20);
            // Every insert, removal or attribute change in this field marks the pane modified.
            // That includes the setText made by LoadSettingsTask.
            this.insertPositionField.getDocument().addDocumentListener(
                    new InsertPositionDocumentListener(this));
        }
        // << 雛形を使用する

        // >>	雛形ファイル入力ボックス
        {
            this.templateBox = Box.createHorizontalBox();
            add(this.templateBox);

            // テンプレートファイルラベル
            JLabel fileLabel;
            fileLabel = new JLabel("雛形文書の場所");
            this.templateBox.add(fileLabel);

            // テンプレートのパス文字列入力フィールド
            this.templatePathField = new JTextField();
            // The same rule applies to the template path: typing, setText from browseTemplatePath,
            // and setText from loading all set the modified flag.
            this.templatePathField.getDocument().addDocumentListener(new TemplatePathDocumentListener(this));
            this.templateBox.add(this.templatePathField);
            this.templatePathField.setColumns(20);

            // [参照...]ボタン
            JButton browseButton;
            browseButton = new JButton("参照");
            // Each press opens browseTemplatePath, which writes the chosen path back into
            // templatePathField.
            browseButton.addActionListener(new BrowseTemplateActionListener(this));
            this.templateBox.add(browseButton);
        }
        // <<

        // >>	画像サムネイル設定
        Box thumbnailRow;
        {
            thumbnailRow = Box.createHorizontalBox();
            add(thumbnailRow);

            this.widthCheckBox = new JCheckBox("幅");
            this.widthCheckBox.addChangeListener(new WidthParentStateListener(this));
            thumbnailRow.add(this.widthCheckBox);

            this.thumbThresholdSpinner = new JSpinner();
            this.thumbThresholdSpinner.addChangeListener(new ThumbThresholdChangeListener(this));
            // The model allows whole numbers from 0 to 2000 in steps of 1 and starts at 0. Because
            // it is built from ints, getValue returns an Integer, and saveSettings relies on that
            // when it casts.
            this.thumbThresholdSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
            thumbnailRow.add(this.thumbThresholdSpinner);

            thumbnailRow.add(new JLabel("ピクセル以上の画像をサムネイル表示にする"));
        }
        // <<

        // >>	出力対象チェックボックス群
        {
            Box hBox = Box.createHorizontalBox();
            add(hBox);

            // The title checkbox is created here but added to the row after the swap checkbox and
            // the output-targets label. The visible order is swap, label, title, body.
            this.outputTitleCheckBox = new JCheckBox(this.labels.getLabel("タイトル",
                    "Dialogs/PreferencePane/Options/lbOutputTargets/CkbTitle"));
            this.outputTitleCheckBox.addChangeListener(new OutputTitleStateListener(this));

            this.exchangeRowColCheckBox = new JCheckBox(this.labels.getLabel("行列入替",
                    "Dialogs/PreferencePane/Options/CkbSwapRowAndCol"));
            this.exchangeRowColCheckBox.addChangeListener(new ExchangeRowColStateListener(this));
            hBox.add(this.exchangeRowColCheckBox);

            hBox.add(new JLabel(this.labels.getLabel(
                    "■出力対象", "Dialogs/PreferencePane/Options/lbOutputTargets")));

            hBox.add(this.outputTitleCheckBox);

            this.outputBodyCheckBox = new JCheckBox(this.labels.getLabel("本文", "Dialogs/PreferencePane/Options/lbOutputTargets/CkbBody"));
            this.outputBodyCheckBox.addChangeListener(new OutputBodyStateListener(this));
            hBox.add(this.outputBodyCheckBox);
        }
        // <<

        // タスクノードのみ 一行
        {
            Box hBox = Box.createHorizontalBox();
            add(hBox);

            this.outputOnlyTasksCheckBox = new JCheckBox("タスクノードのみ出力");
            // The checkbox stays hidden, yet its value is still loaded by LoadSettingsTask and
            // saved by saveSettings, like the visible options.
            this.outputOnlyTasksCheckBox.setVisible(false);
            this.outputOnlyTasksCheckBox.addChangeListener(new OutputOnlyTasksStateListener(this));

            this.joinCellsCheckBox = new JCheckBox(this.labels.getLabel("セルを結合する",
                    "Dialogs/PreferencePane/Options/CkbAutoMergeCells"));
            this.joinCellsCheckBox.addChangeListener(new JoinCellsStateListener(this));

            hBox.add(this.joinCellsCheckBox);
            hBox.add(this.outputOnlyTasksCheckBox);

            this.drawCellLinesCheckBox = new JCheckBox("セルを実線で囲む");
            this.drawCellLinesCheckBox.setVisible(false);
            // The checkbox is both invisible and disabled, so the user cannot change it. Only
            // loading sets its value.
            this.drawCellLinesCheckBox.setEnabled(false);
            this.drawCellLinesCheckBox.addChangeListener(new DrawCellLinesStateListener(this));
            hBox.add(this.drawCellLinesCheckBox);
        }
        // <<

        if (this.config != null) {
            // 変更禁止
            this.exchangeRowColCheckBox.setEnabled(false);
            // In timeline mode these two options keep whatever LoadSettingsTask selects, because
            // the user cannot toggle them.
            this.outputTitleCheckBox.setEnabled(false);
        }

        // >>	表示しない行を隠す
        {
            // The hidden rows keep their listeners and values. loadSettings and saveSettings still
            // read and write the template path, insert label, use-template flag, thumbnail flag
            // and threshold.
            this.templateBox.setVisible(false);
            thumbnailRow.setVisible(false);
            useTemplateRow.setVisible(false);
        }
        // <<
    }

    /**
     * テンプレートファイルへの実パスを設定します。 [参照]ボタンから呼ばれるメソッドを抜き出したものです。
     */
    public final void browseTemplatePath() {
        String extension = "xlsx";
        String description = "MS-Excel(.xlsx)ドキュメント";

        JFileChooser chooser = new JFileChooser();

        // >> 拡張子で絞り込む
        chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
        // <<

        if (this.templatePathField != null) {
            // The chooser starts with the current field text preselected, so reopening it points
            // at the last chosen template.
            String crntPath = this.templatePathField.getText();
            chooser.setSelectedFile(new File(crntPath));
        }

        // showDialog returns APPROVE_OPTION only when the user confirms. Cancelling or closing the
        // dialog leaves the field untouched.
        int result = chooser.showDialog(this, "OK");
        if (result == JFileChooser.APPROVE_OPTION) {
            String selected = chooser.getSelectedFile().getPath();
            // When PathUtil finds no extension, .xlsx is appended. For example, a chosen name of
            // book becomes book.xlsx, while book.xlsx is kept as it is.
            if (PathUtil.getExtension(selected) == null) {
                selected += "." + extension;
            }
            if (this.templatePathField != null) {
                // Setting the text fires TemplatePathDocumentListener, so a chosen file marks the
                // pane modified.
                this.templatePathField.setText(selected);
            }
        }
    }

    /**
     * {@link jp.or.solnonia.common.ui.swing.export.AbstractPreferencePane#init()}が実装されています。
     */
    @Override
    public final void init() {
        // The first call creates the XlsxExporter and registers this pane as its synchronizer.
        // Later calls reuse that document and only reset its internal state, so the pane is
        // registered once.
        if (this.getDocument() == null) {
            this.setDocument(new XlsxExporter());
            this.getDocument().addSynchronizer(this);
        } else {
            this.getDocument().initialize(); // 内部情報を初期化
        }
    }

    /**
     * {@link jp.or.solnonia.common.ui.swing.export.AbstractPreferencePane#save()}が実装されています。
     */
    @Override
    public final void save() throws FileNotFoundException {
        // Only a pane built from a TimelineModel attaches it. With a null config, or with a
        // serializer that is not an ExcelExporter, the export runs without it.
        if (this.config != null) {
            Serializer s = this.getDocument().getSerializer();

            if (s instanceof ExcelExporter) { // Excel出力クラスに対し、動的にタスクスケジュールを設定します。
                ExcelExporter serializer = (ExcelExporter) s;
                serializer.attach(this.config);
                Logger.log("** Exporting Task Schedule...", 1);
            }
        }
        // The export runs in every case, after any attach above.
        this.getDocument().export();
    }

    /**
     * この電子文書に関連付けられている設定情報を設定ファイルから取得し、初期化します。
     * {@link AbstractPreferencePane#loadSettings(Shell)}
     */
    @Override
    public final void loadSettings(Shell config) {
        // The pane must already sit inside an ExportPreferencePane. Otherwise the cast, or the
        // field access on a null parent, fails before any setting is read.
        ExportPreferencePane parent = (ExportPreferencePane) this.getParent();
        parent.filterRow.setVisible(false);
        parent.tocRow.setVisible(false);
        parent.sectionRow.setVisible(false);
        parent.rePageRow.setVisible(false);

        // With a null config the parent rows are still hidden, but nothing is checked and no load
        // task is queued.
        if (config != null) {
            try {
                config.changeDirectory("/");
                // Both branches resolve the same StyleSheetPath path with true, so a missing Xlsx
                // node and a missing StyleSheetPath node are handled alike. A ConfigNodeException
                // from either branch is ignored.
                if (!config.exists("/MediaSpecific/Xlsx")) {
                    // /MediaSpecific/Xlsxディレクトリが無ければ生成
                    try {
                        config.resolvePath("/MediaSpecific/Xlsx/StyleSheetPath", true);
                        Logger.log("Created specific diretory on config file. [/MediaSpecific/Xlsx/StyleSheetPath]", 1);
                    } catch (ConfigNodeException d) {
                        ;
                    }
                } else if (!config.exists("/MediaSpecific/Xlsx/StyleSheetPath")) {
                    // /MediaSpecific/Xlsx/StyleSheetPathノードが無ければ生成
                    try {
                        config.resolvePath("/MediaSpecific/Xlsx/StyleSheetPath", true);
                        Logger.log("Created specific diretory on config file. [/MediaSpecific/Xlsx/StyleSheetPath]", 1);
                    } catch (ConfigNodeException d) {
                        ;
                    }
                }
                // The IMG node is checked on its own, whether or not the Xlsx nodes above already
                // existed.
                if (!config.exists("/MediaSpecific/Xlsx/IMG")) {
                    // /MediaSpecific/Xlsx/IMGノードが無ければ生成
                    try {
                        config.resolvePath("/MediaSpecific/Xlsx/IMG", true);
                    } catch (ConfigNodeException d) {
                        ;
                    }
                }
            } catch (ConfigException s) {
                // A ConfigException from any check skips the remaining checks, but the load task
                // below is still queued.
                s.printStackTrace();
            }

            // >> 設定値の画面への反映はEDTでおこなう
            SwingUtilities.invokeLater(new LoadSettingsTask(this, config));
            // <<
        }
    }

    /** {@link AbstractPreferencePane#saveSettings(Shell)}が実装されています。*/
    @Override
    public final void saveSettings(Shell config) {
        // LoadSettingsTask clears modified after filling the controls, and every control listener
        // sets it again. So opening and closing the panel without edits writes nothing.
        if (this.modified) { // 変更がある場合のみ保存する
            try {
                // This expects the Xlsx and IMG nodes that loadSettings tries to create. A
                // ConfigException at any step skips all the writes after it.
                config.changeDirectory("/MediaSpecific/Xlsx");
                config.setBoolean(".", "OutputNodeTitle", this.outputTitleCheckBox.isSelected());
                config.setBoolean(".", "OutputNodeBody", this.outputBodyCheckBox.isSelected());
                config.setBoolean(".", "DrawCellLines", this.drawCellLinesCheckBox.isSelected());
                config.setBoolean(".", "OutputOnlyTasks", this.outputOnlyTasksCheckBox.isSelected());
                config.setBoolean(".", "JoinCells", this.joinCellsCheckBox.isSelected());
                config.setBoolean(".", "ExchangeRowCol", this.exchangeRowColCheckBox.isSelected());
                // The template path is stored as the value of the StyleSheetPath node. The insert
                // label and the use-template flag are attributes on that same node.
                config.setValue("./StyleSheetPath", this.templatePathField.getText());
                config.setAttribute("./StyleSheetPath", "InsertPositionTextLabel", this.insertPositionField.getText());
                config.setBoolean("./StyleSheetPath", "UseTemplate", this.useTemplateCheckBox.isSelected());
                config.changeDirectory("/MediaSpecific/Xlsx/IMG");
                config.setBoolean(".", "EmbedImageThumb", this.widthCheckBox.isSelected());
                // The cast holds because the spinner model was built from int values and so yields
                // Integer.
                config.setInt(".", "CreateImgThumbMinTh", (Integer) this.thumbThresholdSpinner.getValue());
            } catch (ConfigException e) {
                e.printStackTrace();
            }
        }
    }
}
