/*
 * Mouse handler for the comment icon. A click does nothing unless a tree view is set and the label
 * is enabled; the constructor ties that enabled state to a license check. It then runs
 * "addComment" on the view's top element.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AddCommentNodeListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	AddCommentNodeListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseClicked(MouseEvent e) {
		if(toolBox.treeView != null) {
			if(toolBox.commentLabel.isEnabled()) {
				toolBox.treeView.stopMiniAnimation();
				toolBox.treeView.getUndoManager().execute(
						"addComment",
						toolBox.treeView.getTopElem(),
						null,
						false);
			}
		}
	}
}
