/*
 * Opens a colour dialog when the text-colour preview of a NodeStyleEditPanel is clicked and stores
 * the choice as its title colour. A null result leaves the panel unchanged; otherwise the preview
 * is painted with the colour and the line colour is re-synced to the fill if syncing is on.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class CharColorPickListener extends MouseAdapter {
	private NodeStyleEditPanel owner;
	private TWMUIMessageShell messageShell;
	CharColorPickListener(NodeStyleEditPanel owner, TWMUIMessageShell messageShell){
		super();
		this.owner = owner;
		this.messageShell = messageShell;
	}
	@Override
	public final void mouseClicked(MouseEvent e){
		super.mouseClicked(e);
		Color color = SwingDialogUtil.chooseColor(owner.self, this.messageShell.localize("色の選択", "."));
		if(color == null){ return; }
		owner.titleColor = color;
		owner.charPreview.setBackground(owner.titleColor);
		owner.charPreview.setForeground(owner.titleColor);
		
		owner.syncLineAndFillColors();
	}
}
