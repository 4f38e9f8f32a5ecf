/*
 * Opens a color chooser when the fill swatch of a NodeStyleEditPanel is clicked, starting from the
 * swatch's current background, and stores the result as the panel's fill color.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

import jp.or.solnonia.common.ui.i18n.MessageBundle;

final class FillColorListener
extends MouseAdapter
{
  private MessageBundle resources;
  private NodeStyleEditPanel owner;

  FillColorListener(NodeStyleEditPanel owner, MessageBundle resources)
  {
    this.owner = owner;
    this.resources = resources;
  }

  public final void mouseClicked(MouseEvent e)
  {
    super.mouseClicked(e);
    this.owner.fillColor = JColorChooser.showDialog(this.owner.self, this.resources.getText("色の選択", "."), this.owner.fillColorPanel.getBackground());

    this.owner.fillColorPanel.setBackground(this.owner.fillColor);
    this.owner.fillColorPanel.setForeground(this.owner.fillColor);
    // With syncing on, this copies the new fill color to the line color and its swatch.
    this.owner.applySyncedColors();
  }
}
