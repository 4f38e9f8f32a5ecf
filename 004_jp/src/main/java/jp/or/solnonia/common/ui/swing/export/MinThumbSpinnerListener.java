/*
 * Marks the export pane modified whenever the minimum-thumbnail-size spinner reports a change,
 * including the value set by SettingsLoadTask.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MinThumbSpinnerListener implements ChangeListener {
  private ExcelExportPane panel;

  /**
   * インスタンスを構築します.
   *
   * @param panel 関連情報クラスのインスタンス
   */
  MinThumbSpinnerListener(ExcelExportPane panel) {
    super();
    this.panel = panel;
  }

  public final void stateChanged(ChangeEvent arg0) {
    panel.setModified(true);
  }

}
