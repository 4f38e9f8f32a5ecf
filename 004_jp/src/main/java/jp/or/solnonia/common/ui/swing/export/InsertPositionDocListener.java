/*
 * Marks the export pane modified on every insertion, removal or attribute change in the
 * insert-position text field's document, including text set while settings load.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class InsertPositionDocListener implements DocumentListener {

  private ExcelExportPane panel;

  /**
   * 構築を行います.
   *
   * @param ep 親UI
   */
  InsertPositionDocListener(ExcelExportPane ep) {
    super();

    this.panel = ep;

  }

  /**
   * テキストが削除されたときに更新を通知します.
   *
   * @param dce 変更発生コンテキスト
   */
  public final void removeUpdate(DocumentEvent dce) {
    this.panel.setModified(true);
  }

  /**
   * テキストが挿入されたときに更新を通知します.
   *
   * @param dce 変更発生コンテキスト
   */
  public final void insertUpdate(DocumentEvent dce) {
    this.panel.setModified(true);

  }

  /**
   * Attribute changes count as modifications too, just like text edits.
   */
  public final void changedUpdate(DocumentEvent dce) {
    this.panel.setModified(true);

  }
}
