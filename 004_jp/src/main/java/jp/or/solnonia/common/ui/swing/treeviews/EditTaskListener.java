/*
 * Mouse handler for the task icon. When a tree view is set and the label is enabled, a click opens
 * the node edit dialog for the toolbox's element directly, not through the undo manager.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EditTaskListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	EditTaskListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			if(toolBox.editTaskLabel.isEnabled()) {
				toolBox.treeView.stopMiniAnimation();
				toolBox.treeView.showNodeEditDialog(toolBox.viewElement);
			}
		}
	}
}
