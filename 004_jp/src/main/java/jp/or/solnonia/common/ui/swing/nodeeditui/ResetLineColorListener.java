/*
 * Resets an ArrowLinkEditPanel's line colour to unset and shows the same default as setLineColor:
 * the theme's highlight colour for a link, its border colour for a main link. Without a theme the
 * button does nothing.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetLineColorListener implements ActionListener {
	private ArrowLinkEditPanel owner;
	ResetLineColorListener(ArrowLinkEditPanel owner){
		super();
		this.owner =owner;
	}
	@Override
	public final void actionPerformed(ActionEvent e){
		if(this.owner.colorTheme != null){
			this.owner.lineColor = null;
			if(this.owner.mainLinkNode == null){
				this.owner.linePreview.setBackground(this.owner.colorTheme.lineStyle.highlightColor);
			}else{
				this.owner.linePreview.setBackground(this.owner.colorTheme.lineStyle.borderColor);
			}
		}
	}
}
