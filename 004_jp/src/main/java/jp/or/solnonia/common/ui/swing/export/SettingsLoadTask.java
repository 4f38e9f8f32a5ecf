/*
 * Copies the stored .xlsx export settings from a Shell into an ExcelExportPane's controls;
 * attachShell queues it on the event thread once the config nodes exist. It reads flags, colours,
 * the template path and the insert marker from /MediaSpecific/Xlsx, writing defaults back where a
 * value is absent or blank, then reads the thumbnail options from /MediaSpecific/Xlsx/IMG. At the
 * end it clears the modified flag that the control listeners raised while it filled them.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Color;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.swing.util.IndexedColorSelection;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * 設定の読み込みとUI初期化処理ジョブ.
 */
final class SettingsLoadTask implements Runnable {

  /**
   * 親UIクラス.
   */
  private ExcelExportPane panel = null;

  /**
   * Config shell supplied by attachShell; its working directory is changed during run.
   */
  private Shell settings;

  /**
   * 構築を行います.
   *
   * @param ep 親UIクラスのインスタンス
   * @param props テキストベースの設定ファイルのコンテナ
   */
  SettingsLoadTask(ExcelExportPane ep, Shell props) {
    super();

    this.panel = ep;

    settings = props;
  }

  /**
   * コンフィグファイルの設定をUIに反映します.
   * Runnableインターフェースの実装部です.
   *
   */
  public final void run() {
    try {
      this.settings.changeDirectory("/MediaSpecific/Xlsx");

      // Default template path: the system config home followed by
      // templates/xlsx/style/default.xlsx.
      String defaultStylePath = AppEnvironment.getSystemConfigHome() + "templates/xlsx/style/default.xlsx";
      String storedStylePath;

      if ((storedStylePath = settings.getText("./StyleSheetPath")) != null) {
        // A string made only of tabs counts as blank: "\t\t" falls back to the default, while " "
        // is kept as it is.
        if (storedStylePath.equals("") || storedStylePath.matches("\\t+")) {
          panel.styleSheetPathField.setText(defaultStylePath);

          AppEnvironment.logDebug("*** Set default style path=[" + defaultStylePath + "]", 1);

          settings.setValue("./StyleSheetPath", defaultStylePath);
        } else {
          panel.styleSheetPathField.setText(storedStylePath);
        }
      } else {
        // A missing value gets the default as well, and the default is written back into the
        // config.
        panel.styleSheetPathField.setText(defaultStylePath);
        settings.setValue("./StyleSheetPath", defaultStylePath);
      }

      panel.titleCheck.setSelected(settings.getBoolean(".", null, "OutputNodeTitle"));
      panel.bodyCheck.setSelected(settings.getBoolean(".", null, "OutputNodeBody"));
      panel.drawCellLinesCheck.setSelected(settings.getBoolean(".", null, "DrawCellLines"));
      panel.onlyTasksCheck.setSelected(settings.getBoolean(".", null, "OutputOnlyTasks"));
      panel.joinCellsCheck.setSelected(settings.getBoolean(".", null, "JoinCells"));
      panel.swapRowColCheck.setSelected(settings.getBoolean(".", null, "ExchangeRowCol"));
      panel.useTemplateCheck.setSelected(settings.getBoolean("./StyleSheetPath", null, "UseTemplate"));

      /* cell bg color */
      boolean setCellBg = settings.getBoolean(".", null, "SetCellBGCol");
      // The colour indexes are resolved through SwingDialogUtil; a null colour keeps the swatch's
      // initial background and leaves the selection field null, so detachShell writes no index.
      int headerColorIdx = settings.getIntValue(".", "CellTitleBGColIdx");
      int bodyColorIdx = settings.getIntValue(".", "CellBodyBGColIdx");

      Color headerBgColor = SwingDialogUtil.getIndexedColor(headerColorIdx);
      Color bodyBgColor = SwingDialogUtil.getIndexedColor(bodyColorIdx);

      if (headerBgColor != null) {
        panel.headerColorPanel.setBackground(headerBgColor);
        panel.headerColor = new IndexedColorSelection();
        panel.headerColor.colorIndex = headerColorIdx;
        panel.headerColor.color = headerBgColor;
      }

      if (bodyBgColor != null) {
        panel.bodyColorPanel.setBackground(bodyBgColor);
        panel.bodyColor = new IndexedColorSelection();
        panel.bodyColor.colorIndex = bodyColorIdx;
        panel.bodyColor.color = bodyBgColor;
      }

      // Set after the title and body boxes, so that when CellBgToggleListener runs it reads their
      // loaded state.
      panel.cellBgCheck.setSelected(setCellBg);
      // end. cell bg color

      /*
        * 表挿入箇所の指定文字列の読み込み
        */
      String defaultInsPos = "_S4STblInsPos";
      String storedInsertPosition = null;

      // Same blank rules as the template path: a null, empty or tabs-only marker is replaced by
      // the fixed default and written back as an attribute.
      if ((storedInsertPosition = settings.getAttribute("./StyleSheetPath", null, "InsertPositionTextLabel")) != null) {
        if (storedInsertPosition.equals("") || storedInsertPosition.matches("\\t+")) {
          panel.insertPositionField.setText(defaultInsPos);

          AppEnvironment.logDebug("*** Set default style path=[" + panel.styleSheetPathField +
              "]", 1);

          settings.setEntry("./StyleSheetPath", "InsertPositionTextLabel", defaultInsPos);
        } else {
          panel.insertPositionField.setText(storedInsertPosition);
        }
      } else {
        panel.insertPositionField.setText(defaultInsPos);
        settings.setEntry("./StyleSheetPath", "InsertPositionTextLabel", defaultInsPos);
      }
      /*
        * ここまで
        */

      settings.changeDirectory("/MediaSpecific/Xlsx/IMG");;
      panel.widthCheck.setSelected(settings.getBoolean(".", null, "EmbedImageThumb"));

      int minThumbTh;

      // A stored -1 is treated as absent, and the spinner keeps its current value.
      if ((minThumbTh = settings.getIntValue(".", "CreateImgThumbMinTh")) != -1) {
        panel.minThumbSpinner.setValue(minThumbTh);
      }
    } catch (ConfigException e) {
      e.printStackTrace();
    }
    // Runs even after a ConfigException, clearing the modified flag that setText and setSelected
    // raised through the listeners, so loading alone never makes detachShell write.
    panel.setModified(false);

  }
}
