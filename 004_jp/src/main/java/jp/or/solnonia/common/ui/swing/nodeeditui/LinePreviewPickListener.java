/*
 * Opens a colour dialog when the line preview of a NodeStyleEditPanel is clicked and stores the
 * choice as its line colour. A null result changes nothing; with syncing on, the following sync
 * call replaces the picked colour with the fill preview's colour.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class LinePreviewPickListener extends MouseAdapter {
	private NodeStyleEditPanel owner; 
	private TWMUIMessageShell messageShell;
	LinePreviewPickListener(NodeStyleEditPanel owner, TWMUIMessageShell messageShell){
		super();
		this.owner = owner;
		this.messageShell = messageShell;
	}
	@Override
	public final void mouseClicked(MouseEvent e){
		super.mouseClicked(e);
		Color color = SwingDialogUtil.chooseColor(owner.self, this.messageShell.localize("色の選択", "."));
		if(color == null){ return; }
		owner.lineColor = color;
		owner.linePreview.setBackground(owner.lineColor);
		owner.linePreview.setForeground(owner.lineColor);
		
		owner.syncLineAndFillColors();
	}
}
