/*
 * Click handler for the open-link icon: it stops the tree view's mini animation, then asks the
 * tree view to open the link of the toolbox's current element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OpenLinkListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	OpenLinkListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		toolBox.treeView.stopMiniAnimation();
		toolBox.treeView.openLink(toolBox.viewElement);
	}
}
