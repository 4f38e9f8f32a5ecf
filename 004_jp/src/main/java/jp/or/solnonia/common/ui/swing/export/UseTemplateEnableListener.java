/*
 * Enables or disables the template box to match the use-template check box, but only on user
 * actions, since setSelected during loading fires no action event.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 雛形使用の選択に応じて，雛形指定Boxの有効状態を切り替えるリスナークラス.
 */
final class UseTemplateEnableListener implements ActionListener {
  /**
   * 関連基底クラスを参照します.
   */
  private ExcelExportPane panel;

  /**
   * インスタンスを構築します.
   *
   * @param panel 関連情報クラスのインスタンス
   */
  UseTemplateEnableListener(ExcelExportPane panel) {
    super();
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent arg0) {
    this.panel.styleSheetBox.setEnabled(this.panel.useTemplateCheck.isSelected());
  }
}
