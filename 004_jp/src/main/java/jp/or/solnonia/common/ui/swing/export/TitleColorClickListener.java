/*
 * Lets the user pick the header cell background colour by clicking the header swatch, then
 * repaints the swatch, stores the choice in headerColor for detachShell to save, and marks the
 * pane modified.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import jp.or.solnonia.common.ui.swing.util.IndexedColorSelection;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class TitleColorClickListener extends MouseAdapter {

    private ExcelExportPane panel;

    TitleColorClickListener(ExcelExportPane panel) {
      super();

      this.panel = panel;
    }

    public final void mouseClicked(MouseEvent evt) {

      IndexedColorSelection selColor = SwingDialogUtil.chooseIndexedColor(panel.pane, "Select Color");

      // A null selection leaves the swatch, the stored colour and the modified flag unchanged.
      if (selColor != null) {

        JPanel source = (JPanel) evt.getSource();
        source.setBackground(selColor.color);

        this.panel.headerColor = selColor;

        panel.setModified(true);

      }
    }
  }
