/*
 * Marks the export pane modified on any state change of the hidden tasks-only check box, including
 * the setSelected made during settings load.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 変更イベントに応答して，更新を通知するリスナークラス.
 */
final class OnlyTasksChangeListener implements ChangeListener {
  /**
   * 関連基底クラスを参照します.
   */
  private ExcelExportPane panel;

  /**
   * インスタンスを構築します.
   *
   * @param panel 関連情報クラスのインスタンス
   */
  OnlyTasksChangeListener(ExcelExportPane panel) {
    super();
    this.panel = panel;
  }

  public final void stateChanged(ChangeEvent arg0) {
    panel.setModified(true);
  }
}
