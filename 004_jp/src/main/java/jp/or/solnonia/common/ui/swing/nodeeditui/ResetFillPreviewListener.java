/*
 * Resets the fill colour of a NodeStyleEditPanel to unset and paints its preview with the theme's
 * selection colour. Without a theme the button does nothing; with syncing on, the line colour
 * catches up at the next sync, such as in saveStyle.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetFillPreviewListener implements ActionListener {
	private NodeStyleEditPanel owner;
	ResetFillPreviewListener(NodeStyleEditPanel owner){
		super();
		this.owner =owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e){
		if(this.owner.colorTheme != null){
			this.owner.fillColor = null;
			this.owner.fillPreview.setBackground(this.owner.colorTheme.labelStyle.selectionColor);
			this.owner.fillPreview.setForeground(this.owner.colorTheme.labelStyle.selectionColor);
		}
	}
}
