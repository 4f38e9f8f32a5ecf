/*
 * Flags modification on the pane's pane field, rather than on the pane itself, whenever the
 * thumbnail-embedding check box changes state.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 変更イベントに応答して，更新を通知するリスナークラス.
 */
final class WidthCheckListener implements ChangeListener {
  /**
   * 関連基底クラスを参照します.
   */
  private ExcelExportPane panel;

  /**
   * インスタンスを構築します.
   *
   * @param panel 関連情報クラスのインスタンス
   */
  WidthCheckListener(ExcelExportPane panel) {
    super();
    this.panel = panel;
  }

  public final void stateChanged(ChangeEvent arg0) {
    this.panel.pane.setModified(true);
  }
}
