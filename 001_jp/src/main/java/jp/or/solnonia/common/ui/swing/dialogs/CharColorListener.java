/*
 * Lets the user pick the title color of a NodeStyleEditPanel by clicking its swatch, which opens a
 * color chooser that starts from the swatch's current background.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

import jp.or.solnonia.common.ui.i18n.MessageBundle;

final class CharColorListener
extends MouseAdapter
{
  private MessageBundle resources;
  private NodeStyleEditPanel owner;

  CharColorListener(NodeStyleEditPanel owner, MessageBundle resources)
  {
    this.owner = owner;
    this.resources = resources;
  }

  public final void mouseClicked(MouseEvent e)
  {
    super.mouseClicked(e);
    // showDialog returns null on cancel; the current title color is then kept.
    Color chosen = JColorChooser.showDialog(this.owner.self, this.resources.getText("色の選択", "."), this.owner.titleColorPanel.getBackground());
    if (chosen == null)
    {
      return;
    }
    this.owner.titleColor = chosen;

    // Both background and foreground take the new color. applySyncedColors then runs, and it
    // touches only the line and fill colors when syncing is on.
    this.owner.titleColorPanel.setBackground(this.owner.titleColor);
    this.owner.titleColorPanel.setForeground(this.owner.titleColor);
    this.owner.applySyncedColors();
  }
}
