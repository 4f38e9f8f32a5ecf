/*
 * Resets the text colour of a NodeStyleEditPanel to unset and paints its preview with the theme's
 * panel background. Without a theme the button does nothing; otherwise the line colour is
 * re-synced to the fill if syncing is on.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetCharColorListener implements ActionListener {
	private NodeStyleEditPanel owner;
	ResetCharColorListener(NodeStyleEditPanel owner){
		super();
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e){
		if(this.owner.colorTheme != null){
			this.owner.titleColor = null;
			this.owner.charPreview.setBackground(this.owner.colorTheme.labelStyle.panelBackground);
			this.owner.charPreview.setForeground(this.owner.colorTheme.labelStyle.panelBackground);
			
			this.owner.syncLineAndFillColors();
		}
	}
}
