/*
 * Opens the standard Swing colour chooser, starting from the current preview colour, when the line
 * preview of an ArrowLinkEditPanel is clicked, and writes the result into both the panel's
 * lineColor and the preview.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

final class LineColorPickListener extends MouseAdapter {
	private ArrowLinkEditPanel owner;
	LineColorPickListener(ArrowLinkEditPanel owner){
		super();
		this.owner = owner;
	}
	@Override
	public final void mouseClicked(MouseEvent e){
		super.mouseClicked(e);
		owner.lineColor = JColorChooser.showDialog(owner.self, 
				owner.messageShell.localize("色の選択", "ColorChooserDialog/Title"), 
				owner.linePreview.getBackground());
		owner.linePreview.setBackground(owner.lineColor);
	}
}
