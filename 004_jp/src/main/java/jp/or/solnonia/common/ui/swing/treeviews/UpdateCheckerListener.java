/*
 * Click handler for the file-link icon: with a tree view attached, it stops the mini animation and
 * opens the file-link dialog, passing null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class UpdateCheckerListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	UpdateCheckerListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			toolBox.treeView.stopMiniAnimation();
			toolBox.treeView.showFileLinkDialog(null);
		}
	}
}
