/*
 * Shows the header and body colour swatches only while cell background colouring is on and the
 * matching output target is selected, then marks the pane modified.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
   * セル背景色の設定を切り替えたときのリスナークラス
   */
  final class CellBgToggleListener implements ChangeListener {

    private ExcelExportPane panel;

    CellBgToggleListener(ExcelExportPane panel) {
      super();
      this.panel = panel;
    }

    public final void stateChanged(ChangeEvent evt) {

      JCheckBox source = (JCheckBox) evt.getSource();

      boolean sel = source.isSelected();

      // Example: background on, title on and body off shows only the header swatch, while
      // background off hides both swatches whatever the targets are.
      this.panel.headerColorPanel.setVisible(sel  && panel.titleCheck.isSelected());
      this.panel.bodyColorPanel.setVisible(sel && panel.bodyCheck.isSelected());

      panel.setModified(true);
    }
  }
