/*
 * Opens the template file chooser by delegating each button action to the pane's
 * browseStyleSheetFile.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StyleSheetBrowseListener implements ActionListener {
  private ExcelExportPane panel;

  /**
   * 構築を行います.
   *
   * @param ep 親UI
   */
  StyleSheetBrowseListener(ExcelExportPane ep) {
    super();

    this.panel = ep;

  }

  /**
   * 雛形ファイルの選択ダイアログを開きます.
   *
   */
  public final void actionPerformed(ActionEvent arg0) {
    this.panel.browseStyleSheetFile();
  }
}
