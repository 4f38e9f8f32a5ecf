/*
 * Builds and runs the options pane for .xlsx export. buildUi lays out check boxes, text fields, a
 * spinner and colour swatches, and attaches listeners that call setModified or store the chosen
 * colours into package-private fields. attachShell hides four boxes of the parent
 * ExportOptionsPane, makes sure the /MediaSpecific/Xlsx, StyleSheetPath and IMG config nodes
 * exist, and queues a SettingsLoadTask that fills the controls on the event thread. detachShell
 * writes the controls back into those same nodes, but only when the pane is flagged modified, and
 * save can hand the task timeline to the exporter before saving the settings.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Color;
import java.awt.Component;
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
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.IndexedColorSelection;
import jp.or.solnonia.common.util.format.XlsxExportFormat;
import jp.or.solnonia.common.util.serializers.XlsxTreeExporter;
import jp.or.solnonia.common.util.serializers.handler.TreeSerializerHandler;

/**
 * preference pane for the MS-Excel (.xlsx) export format.
 */
public final class ExcelExportPane extends ExportPaneBase {
  private static final long serialVersionUID = 445833085070205347L;

  /**
   * 画像のサムネイルを埋め込む
   */
  JCheckBox widthCheck = null;
  /**
   * 変換元がこのピクセル数 以上のときにサムネイル作成
   */
  JSpinner minThumbSpinner = null;

  /**
   * この文字列が含まれるセルに対し，表を挿入する.
   */
  JTextField insertPositionField;
  /**
   * Holds the template workbook path, which is written to and read from the ./StyleSheetPath
   * config value.
   */
  JTextField styleSheetPathField;

  /**
   * 様式を指定する
   */
  JCheckBox useTemplateCheck = new JCheckBox("雛形を使用する");

  /**
   * 雛形ファイル指定関連コントロールをまとめたBox
   */
  Box styleSheetBox = null;

  /**
   * 実線でセルを囲む
   */
  JCheckBox drawCellLinesCheck = null;

  /**　
   * Taskのみ出力する
   */
  JCheckBox onlyTasksCheck = null;

  /**
   * 本文の出力する
   */
  JCheckBox bodyCheck = null;
  /**
   * タイトルを出力する
   */
  JCheckBox titleCheck = null;

  /**
   * セルを結合する
   */
  JCheckBox joinCellsCheck = null;

  /**
   * 行列入替
   */
  JCheckBox swapRowColCheck = null;

  /**
   * Clickable swatch whose background shows the header colour; TitleColorClickListener repaints
   * it, and CellBgToggleListener shows or hides it.
   */
  JPanel headerColorPanel = null;

  /**
   * Clickable swatch for the body colour, repainted by BodyColorClickListener and shown or hidden
   * by CellBgToggleListener.
   */
  JPanel bodyColorPanel = null;

  /**
   * Turns cell background colouring on or off; its state is saved as SetCellBGCol and controls
   * whether the two swatches are visible.
   */
  JCheckBox cellBgCheck = null;

  /**
   * 出力カラー
   */
  IndexedColorSelection headerColor = null;

  /**
   * 出力カラー(本文)
   */
  IndexedColorSelection bodyColor = null;

  /**
   * Localizer for the labels; each localize call passes Japanese fallback text together with a
   * message key under this shell path.
   */
  private final TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Export/MSExcel");

  /**
   * Timeline that save passes to the exporter; it stays null when the default constructor is used.
   */
  private TimelineModel task = null;


  /**
   * Default Constructor for generic preference pane.
   */
  public ExcelExportPane() {
    super();
    buildUi();
  }

  /**
   * Sets task before buildUi runs, because buildUi reads it to disable the row/column swap and
   * title check boxes.
   */
  public ExcelExportPane(TimelineModel task) {
    super();
    this.task = task;
    buildUi();
  }

  /**
   * Build Pane Contents.
   */
  private void buildUi() {
    this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

    Box captionBox;
    (captionBox = Box.createHorizontalBox()).setAlignmentX(Component.RIGHT_ALIGNMENT);
    add(captionBox);

    JLabel lblXlsxSettings;
    (lblXlsxSettings = new JLabel(messages.localize("Excel出力の設定", "Dialogs/PreferencePane/lbMSExcelSettings"))).setFont(new Font("MS UI Gothic", Font.PLAIN, 14));
    captionBox.add(lblXlsxSettings);

    Box stylePathBox2 = Box.createHorizontalBox();
    this.add(stylePathBox2);

    // The change listener marks the pane modified, while the action listener, which fires only on
    // user clicks, switches the template box's enabled state.
    useTemplateCheck.addChangeListener(new UseTemplateChangeListener(this));
    useTemplateCheck.addActionListener(new UseTemplateEnableListener(this));
    stylePathBox2.add(useTemplateCheck);

    JLabel lblInsertPos = new JLabel("表挿入位置指定文字列：");
    stylePathBox2.add(lblInsertPos);

    insertPositionField = new JTextField();
    stylePathBox2.add(insertPositionField);
    insertPositionField.setColumns(20);
    // Every document callback marks the pane modified, so the setText calls made while settings
    // load do too, until SettingsLoadTask clears the flag.
    insertPositionField.getDocument().addDocumentListener(new InsertPositionDocListener(this));

    styleSheetBox = Box.createHorizontalBox();
    this.add(styleSheetBox);

    JLabel lblStylePath = new JLabel("雛形文書の場所");
    styleSheetBox.add(lblStylePath);

    styleSheetPathField = new JTextField();
    styleSheetPathField.getDocument().addDocumentListener(new StyleSheetPathDocListener(this));

    styleSheetBox.add(styleSheetPathField);
    styleSheetPathField.setColumns(20);

    JButton browseStyleSheetButton;
    (browseStyleSheetButton = new JButton("参照")).addActionListener(new StyleSheetBrowseListener(this));
    styleSheetBox.add(browseStyleSheetButton);

    Box imgCaptionBox = Box.createHorizontalBox();
    this.add(imgCaptionBox);

    widthCheck = new JCheckBox("幅");
    widthCheck.addChangeListener(new WidthCheckListener(this));
    imgCaptionBox.add(widthCheck);

    minThumbSpinner = new JSpinner();
    minThumbSpinner.addChangeListener(new MinThumbSpinnerListener(this));
    // Threshold range is 0 to 2000 pixels in steps of 1, starting at 0; values are Integers, which
    // detachShell's cast relies on.
    minThumbSpinner.setModel(new SpinnerNumberModel(0, 0, 2000, 1));
    imgCaptionBox.add(minThumbSpinner);


    JLabel lblspp = new JLabel("ピクセル以上の画像をサムネイル表示にする");
    imgCaptionBox.add(lblspp);

    Box optionsBox1 = Box.createHorizontalBox();
    this.add(optionsBox1);
    titleCheck = new JCheckBox(messages.localize("タイトル", "Dialogs/PreferencePane/Options/lbOutputTargets/CkbTitle"));
    titleCheck.addChangeListener(new TitleTargetChangeListener(this));

    swapRowColCheck = new JCheckBox(messages.localize("行列入替", "Dialogs/PreferencePane/Options/CkbSwapRowAndCol"));
    swapRowColCheck.addChangeListener(new SwapRowColChangeListener(this));

    // Order in this row is swap, caption, title, then body, even though the title box was created
    // earlier.
    optionsBox1.add(swapRowColCheck);

    JLabel lblTargs = new JLabel(messages.localize("■出力対象", "Dialogs/PreferencePane/Options/lbOutputTargets"));
    optionsBox1.add(lblTargs);


    optionsBox1.add(titleCheck);

    bodyCheck = new JCheckBox(messages.localize("本文", "Dialogs/PreferencePane/Options/lbOutputTargets/CkbBody"));
    bodyCheck.addChangeListener(new BodyTargetChangeListener(this));
    optionsBox1.add(bodyCheck);

    Box optionsBox2 = Box.createHorizontalBox();
    this.add(optionsBox2);

    onlyTasksCheck = new JCheckBox("タスクノードのみ出力");
    // Created, listened to, saved and loaded, but never shown.
    onlyTasksCheck.setVisible(false);
    onlyTasksCheck.addChangeListener(new OnlyTasksChangeListener(this));

    joinCellsCheck = new JCheckBox(messages.localize("セルを結合する", "Dialogs/PreferencePane/Options/CkbAutoMergeCells"));
    joinCellsCheck.addChangeListener(new JoinCellsChangeListener(this));
    optionsBox2.add(joinCellsCheck);

    optionsBox2.add(onlyTasksCheck);

    drawCellLinesCheck = new JCheckBox("セルを実線で囲む");
    // Kept hidden and disabled, but its state is still loaded and saved.
    drawCellLinesCheck.setVisible(false);
    drawCellLinesCheck.setEnabled(false);
    drawCellLinesCheck.addChangeListener(new DrawCellLinesChangeListener(this));
    optionsBox2.add(drawCellLinesCheck);

    Box optionsBox3 = Box.createHorizontalBox();
    this.add(optionsBox3);

    cellBgCheck = new JCheckBox("Set Cell Background Color");
    cellBgCheck.addChangeListener(new CellBgToggleListener(this));
    optionsBox3.add(cellBgCheck);

    headerColorPanel = new JPanel();
    // Initial colours apply until SettingsLoadTask finds a stored colour index that
    // SwingDialogUtil can resolve.
    headerColorPanel.setBackground(new Color(211, 211, 211)); // 淡いグレー
    headerColorPanel.addMouseListener(new TitleColorClickListener(this));
    optionsBox3.add(headerColorPanel);
    JLabel lblHead = new JLabel("Header");
    headerColorPanel.add(lblHead);

    bodyColorPanel = new JPanel();
    bodyColorPanel.setBackground(Color.WHITE); // 白
    bodyColorPanel.addMouseListener(new BodyColorClickListener(this));
    optionsBox3.add(bodyColorPanel);

    JLabel lblBody = new JLabel("Body");
    bodyColorPanel.add(lblBody);

    // With a task attached, the swap and title options cannot be changed by the user, though their
    // loaded values are still saved.
    if (task != null) {
      swapRowColCheck.setEnabled(false);
      titleCheck.setEnabled(false);
    }

    // Hides the template, insert-position and thumbnail rows; their fields still take part in
    // loading and in detachShell.
    styleSheetBox.setVisible(false);
    imgCaptionBox.setVisible(false);
    stylePathBox2.setVisible(false);

  }

  /**
   * Open a file-open dialog
   */
  public final void browseStyleSheetFile() {
    String extOfMedia = null;
    String typeName = null;

    // The extension is always xlsx, so the filter below is always installed and the check on it
    // always passes.
    extOfMedia = "xlsx";
    typeName = "MS-Excel(.xlsx)ドキュメント";

    JFileChooser fc = new JFileChooser();

    if (extOfMedia != null) {
      FileNameExtensionFilter filter = new FileNameExtensionFilter(typeName, extOfMedia);
      fc.setFileFilter(filter);
    }

    if (styleSheetPathField != null) {
      String guesstPart = styleSheetPathField.getText();

      // Pre-selects whatever path is already in the field, even an empty one.
      fc.setSelectedFile(new File(guesstPart));
    }

    // Nothing changes unless the user confirms with the OK button.
    int f = fc.showDialog(this, "OK");

    if (f == JFileChooser.APPROVE_OPTION) {
      String outFilename = fc.getSelectedFile().getPath();

      String _suff = FileHelper.getExtension(outFilename);

      // Appends the extension when FileHelper.getExtension returns null; for example, a chosen
      // path tmpl/style for which it returns null becomes tmpl/style.xlsx.
      if (_suff == null) {
        outFilename = outFilename + "." + extOfMedia;
      }
      if (styleSheetPathField != null) {
        styleSheetPathField.setText(outFilename);
      }

    }
  }

  /**
   * Initialize UI controls.
   */
  @Override
  public final void initControls() {
    // On the first call this creates the xlsx format settings and registers this pane as their
    // synchronizer; later calls only reset the existing settings.
    if (getSettings() == null) {
      XlsxExportFormat msxlsx = new XlsxExportFormat();

      setSettings(msxlsx);
      getSettings().addSynchronizer(this);
    } else {
      getSettings().reset();
    }
  }


  /**
   * 設定を保存する.
   * タスクが指定されていれば，タスクスケジュールも出力する.
   *
   * @throws FileNotFoundException
   */
  @Override
  public final void save() throws FileNotFoundException {
    // The task timeline is handed to the exporter before the settings are saved, and only when the
    // serializer is an XlsxTreeExporter. Otherwise only the settings are saved.
    if (task != null) {
      // Only an XlsxTreeExporter receives the timeline; any other serializer goes straight to
      // getSettings().save().
      TreeSerializerHandler exporter = getSettings().getSerializer();

      if (exporter instanceof XlsxTreeExporter) {
        ((XlsxTreeExporter) exporter).setContext(task);

        AppEnvironment.logDebug("** Exporting Task Schedule...", 1);
      }
    }
    getSettings().save();
  }

  /**
   * コンフィグファイルの読み込み，ならび，UI初期化処理を行う.
   *
   * @param props テキストベースの設定ファイルのコンテナ
   */
  @Override
  public final void attachShell(Shell props) {
    // The pane must already sit inside an ExportOptionsPane, or this cast throws
    // ClassCastException.
    ExportOptionsPane parent = (ExportOptionsPane) (getParent());

    parent.depthFilterBox.setVisible(false);
    parent.tocBox.setVisible(false);
    parent.sectionNumberingBox.setVisible(false);
    parent.rePageBox.setVisible(false);

    if (props != null) {
      // ディレクトリのml非依存ノードの存在を確認する
      try {
        // Starts from the root so that the exists checks and resolveDirectory act on absolute
        // paths.
        props.changeDirectory("/");

        // When Xlsx is missing, resolving the full StyleSheetPath path with true creates it; when
        // only StyleSheetPath is missing, the same call adds it.
        if (!props.exists("/MediaSpecific/Xlsx")) {
          try {
            props.resolveDirectory("/MediaSpecific/Xlsx/StyleSheetPath", true);

            AppEnvironment.logDebug("Created specific diretory on config file. [/MediaSpecific/Xlsx/StyleSheetPath]", 1);
          } catch (DuplicateNodeException de) {
            // ignore.
          }
        } else if (!props.exists("/MediaSpecific/Xlsx/StyleSheetPath")) {
          try {
            props.resolveDirectory("/MediaSpecific/Xlsx/StyleSheetPath", true);

            AppEnvironment.logDebug("Created specific diretory on config file. [/MediaSpecific/Xlsx/StyleSheetPath]", 1);
          } catch (DuplicateNodeException de) {
            // ignore.
          }
        }
        // Makes sure the IMG node exists, since both detachShell and SettingsLoadTask change into
        // it.
        if (!props.exists("/MediaSpecific/Xlsx/IMG")) {
          try {
            props.resolveDirectory("/MediaSpecific/Xlsx/IMG", true);
          } catch (DuplicateNodeException de) {
            // ignore.
          }
        }

      } catch (ConfigException e) {
        // A config error is only printed, and the settings load is still queued.
        e.printStackTrace();
      }

      // Loading runs later on the event dispatch thread, after the current event finishes; with
      // null props nothing is loaded.
      SwingUtilities.invokeLater(new SettingsLoadTask(this, props));

    }

  }

  /**
   * UIの設定内容をコンフィグファイルに書き込む.
   *
   * @param props テキストベースの設定ファイルのコンテナ
   */
  @Override
  public final void detachShell(Shell props) {
    // An unmodified pane leaves the config untouched; props is used without a null check beyond
    // this point, so callers must pass a shell.
    if (!modified) {
      return; // do not any update
    }

    try {
      // Relies on attachShell having made sure this node and its StyleSheetPath and IMG children
      // exist.
      props.changeDirectory("/MediaSpecific/Xlsx");

      props.setBoolean(".", "OutputNodeTitle", titleCheck.isSelected());
      props.setBoolean(".", "OutputNodeBody", bodyCheck.isSelected());
      props.setBoolean(".", "DrawCellLines", drawCellLinesCheck.isSelected());
      props.setBoolean(".", "OutputOnlyTasks", onlyTasksCheck.isSelected());
      props.setBoolean(".", "JoinCells", joinCellsCheck.isSelected());
      props.setBoolean(".", "ExchangeRowCol", swapRowColCheck.isSelected());
      props.setBoolean(".", "SetCellBGCol", cellBgCheck.isSelected());

      // An index of -1, or no colour chosen, writes nothing and keeps any index already stored.
      if (headerColor != null && headerColor.colorIndex != -1) {
        props.setInteger(".", "CellTitleBGColIdx", headerColor.colorIndex);
      }

      if (bodyColor != null && bodyColor.colorIndex != -1) {
        props.setInteger(".", "CellBodyBGColIdx", bodyColor.colorIndex);
      }

      // The path is the node value, while the insert marker and the template flag are stored on
      // the StyleSheetPath node.
      props.setValue("./StyleSheetPath", styleSheetPathField.getText());
      props.setEntry("./StyleSheetPath", "InsertPositionTextLabel", insertPositionField.getText());
      props.setBoolean("./StyleSheetPath", "UseTemplate", useTemplateCheck.isSelected());

      // Thumbnail settings live in a separate IMG node, so the working directory is switched
      // before they are written.
      props.changeDirectory("/MediaSpecific/Xlsx/IMG");
      props.setBoolean(".", "EmbedImageThumb", widthCheck.isSelected());

      // The cast holds because the spinner's SpinnerNumberModel holds Integer values.
      props.setInteger(".", "CreateImgThumbMinTh", (Integer) minThumbSpinner.getValue());

    } catch (ConfigException e) {
      e.printStackTrace();
    }

  }
}
