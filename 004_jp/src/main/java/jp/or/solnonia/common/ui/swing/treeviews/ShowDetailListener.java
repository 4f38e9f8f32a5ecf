/*
 * Click handler for the detail icon: with a tree view attached, it stops the mini animation and
 * opens the detail view for the toolbox's current element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ShowDetailListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	ShowDetailListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView!=null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.showDetailView(
					toolBox.viewElement);
		}
	}
}
