/*
 * Click handler for the style icon: with a tree view attached, it stops the mini animation and
 * opens the style dialog, passing null rather than the toolbox's element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class NodeStyleListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	NodeStyleListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.showNodeStyleDialog(null);
		}
	}
}
