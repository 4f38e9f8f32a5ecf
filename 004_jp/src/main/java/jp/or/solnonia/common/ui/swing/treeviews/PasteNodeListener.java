/*
 * Mouse handler for the paste icon: with a tree view attached, a click stops the mini animation
 * and runs "pasteNode" through the undo manager on the view's top element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PasteNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	PasteNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.getUndoManager().execute(
					"pasteNode",
					toolBox.treeView.getTopElem(),
					null,
					false);
		}
	}
}
