/*
 * Mouse handler for the delete icon: with a tree view attached, a click stops the mini animation
 * and runs "deleteNode" on the toolbox's element, passing true as the last argument.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DeleteNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	DeleteNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.getUndoManager().execute(
					"deleteNode",
					toolBox.viewElement,
					null,
					true);
		}
	}
}
