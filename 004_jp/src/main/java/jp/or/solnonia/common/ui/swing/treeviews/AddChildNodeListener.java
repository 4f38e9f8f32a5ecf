/*
 * Mouse handler for the add-child icon: with a tree view attached, a click stops the mini
 * animation and runs the undoable "addChildNode" command on the toolbox's current element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AddChildNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	AddChildNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.getUndoManager().execute(
					"addChildNode",
					toolBox.viewElement,
					null,
					false);
		}
	}
}
