/*
 * Opens a colour dialog when the fill preview of a NodeStyleEditPanel is clicked and stores the
 * choice as its fill colour. A null result changes nothing; otherwise the preview shows the
 * colour, and with syncing on the line colour is set to match it.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class FillPreviewPickListener extends MouseAdapter {
	private NodeStyleEditPanel owner;
	private TWMUIMessageShell messageShell;
	FillPreviewPickListener(NodeStyleEditPanel owner, TWMUIMessageShell messageShell){
		super();
		this.owner = owner;
		this.messageShell = messageShell;
	}
	@Override
	public final void mouseClicked(MouseEvent e){
		super.mouseClicked(e);
		Color color = SwingDialogUtil.chooseColor(owner.self, this.messageShell.localize("色の選択", "."));
		if(color == null){ return; }
		owner.fillColor = color;
		owner.fillPreview.setBackground(owner.fillColor);
		owner.fillPreview.setForeground(owner.fillColor);
		
		owner.syncLineAndFillColors();
	}
}
