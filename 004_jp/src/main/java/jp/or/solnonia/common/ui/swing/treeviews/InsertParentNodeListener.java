/*
 * Mouse handler for the insert-parent icon: with a tree view attached, a click stops the mini
 * animation and runs "insertParentNode" on the toolbox's current element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class InsertParentNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	InsertParentNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.getUndoManager().execute(
					"insertParentNode",
					toolBox.viewElement,
					null,
					false);
		}
	}
}
