/*
 * Resets a NodeStyleEditPanel's line colour to unset and shows the theme's label foreground
 * colour. Without a theme the button does nothing; with syncing on, the sync call then replaces
 * the line colour with the fill preview's colour.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetLinePreviewListener implements ActionListener {
	private NodeStyleEditPanel owner;
	ResetLinePreviewListener(NodeStyleEditPanel owner){
		super();
		this.owner =owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e){
		if(this.owner.colorTheme != null){
			this.owner.lineColor = null;
			this.owner.linePreview.setBackground(this.owner.colorTheme.labelStyle.foregroundColor);
			this.owner.linePreview.setForeground(this.owner.colorTheme.labelStyle.foregroundColor);
			
			this.owner.syncLineAndFillColors();
		}
	}
}
