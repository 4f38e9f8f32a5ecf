/*
 * Copies the stored Xlsx settings from the Shell config into the ExcelExportPane controls. It runs
 * on the Swing event thread, where ExcelExportPane.loadSettings queues it. It first reads the
 * template path, the option flags and the insert label from /MediaSpecific/Xlsx and its
 * StyleSheetPath child. It then reads the thumbnail flag and threshold from
 * /MediaSpecific/Xlsx/IMG. A missing, empty or tab-only template path or insert label is replaced
 * by a default, and that default is also written back to the config.
 */
package jp.or.solnonia.common.ui.swing.export;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.exception.ConfigException;

final class LoadSettingsTask implements Runnable {

    private ExcelExportPane pane;
    private Shell config;

    /**
     * インスタンスを初期化します。
     * @param pane ExcelExportPaneのインスタンス
     * @param config 設定ファイルのハンドルオブジェクト
     */
    LoadSettingsTask(ExcelExportPane pane, Shell config) {
        this.pane = pane;
        this.config = config;
    }

    /** {@inheritDoc} */
    @Override
    public final void run() {
        try {
            // Relative paths such as ./StyleSheetPath and . resolve against this directory, so
            // this call must come first.
            this.config.changeDirectory("/MediaSpecific/Xlsx");

            // テンプレートファイルの場所を設定ファイルから取得
            String defaultTemplate = Logger.getHomeDirectory() + "templates/xlsx/style/default.xlsx"; // システムにデフォルトのテンプレートファイルパス

            String templatePath = this.config.getNodeValue("./StyleSheetPath"); // テンプレートのパス
            if (templatePath != null) {
                // A value that is empty or made only of tabs counts as unset. For example, a value
                // of two tabs gets the default, but a single space is kept as the path, because
                // matches tests the whole string against one or more tabs.
                if (templatePath.equals("") == false
                        && templatePath.matches("\\t+") == false) {
                    this.pane.templatePathField.setText(templatePath);
                } else {
                    this.pane.templatePathField.setText(defaultTemplate);
                    Logger.log("*** Set default style path="
                            + "[" + defaultTemplate + "]", 1);
                    // Writing the default back gives later loads and saves a real value at this
                    // node.
                    this.config.setValue("./StyleSheetPath", defaultTemplate);
                }
            } else {
                this.pane.templatePathField.setText(defaultTemplate);
                this.config.setValue("./StyleSheetPath", defaultTemplate);
            }

            // タイトルを設定ファイルから取得してチェックボックスに反映
            this.pane.outputTitleCheckBox.setSelected(this.config.
                    checkAttribute(".", null, "OutputNodeTitle"));

            // 本文出力を設定ファイルから取得してチェックボックスに反映
            this.pane.outputBodyCheckBox.setSelected(this.config.checkAttribute(".", null, "OutputNodeBody"));

            // セル実線罫線を設定ファイルから取得してチェックボックスに反映
            this.pane.drawCellLinesCheckBox.setSelected(this.config.checkAttribute(".", null, "DrawCellLines"));

            // タスクのみ出力を設定ファイルから取得してチェックボックスに反映
            this.pane.outputOnlyTasksCheckBox.setSelected(this.config.checkAttribute(".", null, "OutputOnlyTasks"));

            // セル結合を設定ファイルから取得してチェックボックスに反映
            this.pane.joinCellsCheckBox.setSelected(this.config.checkAttribute(".", null, "JoinCells"));

            // 行列入替を設定ファイルから取得してチェックボックスに反映
            this.pane.exchangeRowColCheckBox.setSelected(this.config.checkAttribute(".", null, "ExchangeRowCol"));

            // 雛形使用するか否かを設定ファイルから取得してチェックボックスに反映
            this.pane.useTemplateCheckBox.setSelected(this.config.checkAttribute("./StyleSheetPath", null, "UseTemplate"));

            String positionLabel = "_S4STblInsPos"; // 初期値
            // The insert label follows the same rule as the template path. A null, empty or
            // tab-only attribute falls back to the label above, and that label is stored as the
            // attribute.
            String temp = this.config.getAttribute("./StyleSheetPath", null, "InsertPositionTextLabel");
            if (temp != null) {
                if (temp.equals("") == false && temp.matches("\\t+") == false) {
                    this.pane.insertPositionField.setText(temp);
                } else {
                    this.pane.insertPositionField.setText(positionLabel);
                    Logger.log("*** Set default style path="
                            + "[" + this.pane.templatePathField + "]", 1);
                    this.config.setAttribute("./StyleSheetPath", "InsertPositionTextLabel", positionLabel);
                }
            } else {
                this.pane.insertPositionField.setText(positionLabel);
                this.config.setAttribute("./StyleSheetPath", "InsertPositionTextLabel", positionLabel);
            }

            // After this switch, the remaining . paths refer to the IMG node.
            this.config.changeDirectory("/MediaSpecific/Xlsx/IMG");

            // 幅を設定ファイルから取得してチェックボックスに反映
            this.pane.widthCheckBox.setSelected(this.config.checkAttribute(".", null, "EmbedImageThumb"));

            // サムネイル化する画像幅しきい値を設定ファイルから取得してスピナに反映
            int threshold = this.config.getIntAttribute(".", "CreateImgThumbMinTh");
            // A result of -1 leaves the spinner at its current value, which starts at 0 after
            // buildUi.
            if (threshold != -1) {
                this.pane.thumbThresholdSpinner.setValue(threshold);
            }
        } catch (ConfigException s) {
            // A ConfigException skips every field after the failing call, but the modified flag
            // below is still reset.
            s.printStackTrace();
        }
        // The setText and setSelected calls above fire the pane's listeners, and those set
        // modified to true. Clearing it here keeps the loaded values from counting as user edits,
        // so saveSettings writes nothing until the user changes something.
        this.pane.setModified(false);
    }
}
