/*
 * Mouse handler for the detach icon. When a tree view is set and the label is enabled, a click
 * stops the mini animation and fires the menu manager's "detachAndVirtualize" action with a null
 * event.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DetachNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	DetachNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			if(toolBox.detachLabel.isEnabled()) {
				toolBox.treeView.stopMiniAnimation();
				toolBox.treeView.getMenuManager().findAction("detachAndVirtualize").actionPerformed(null);
			}
		}
	}
}
