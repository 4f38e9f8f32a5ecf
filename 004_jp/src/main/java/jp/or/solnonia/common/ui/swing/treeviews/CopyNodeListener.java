/*
 * Mouse handler for the copy icon: with a tree view attached, a click stops the mini animation and
 * runs "copyNode" through the undo manager on the view's top element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CopyNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	CopyNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.getUndoManager().execute(
					"copyNode",
					toolBox.treeView.getTopElem(),
					null,
					false);
		}
	}
}
