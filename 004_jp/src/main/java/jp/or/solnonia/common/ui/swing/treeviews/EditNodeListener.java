/*
 * Mouse handler for the edit icon: with a tree view attached, a click stops the mini animation and
 * runs "editNode" on the toolbox's element, passing true last.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EditNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	EditNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.getUndoManager().execute(
					"editNode",
					toolBox.viewElement,
					null,
					true);
		}
	}
}
