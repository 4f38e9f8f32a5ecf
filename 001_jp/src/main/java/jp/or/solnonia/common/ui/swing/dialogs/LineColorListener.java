/*
 * Opens a color chooser when the line swatch of a NodeStyleEditPanel is clicked, starting from the
 * swatch's background, and stores the result as the line color.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

import jp.or.solnonia.common.ui.i18n.MessageBundle;

final class LineColorListener
extends MouseAdapter
{
  private MessageBundle resources;
  private NodeStyleEditPanel owner;

  LineColorListener(NodeStyleEditPanel owner, MessageBundle resources)
  {
    this.owner = owner;
    this.resources = resources;
  }

  public final void mouseClicked(MouseEvent e)
  {
    super.mouseClicked(e);
    this.owner.lineColor = JColorChooser.showDialog(this.owner.self, this.resources.getText("色の選択", "."), this.owner.lineColorPanel.getBackground());

    this.owner.lineColorPanel.setBackground(this.owner.lineColor);
    this.owner.lineColorPanel.setForeground(this.owner.lineColor);
    // With syncing on, this replaces the color just chosen with the fill swatch's color, so the
    // fill color wins.
    this.owner.applySyncedColors();
  }
}
