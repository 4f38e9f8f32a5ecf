/*
 * Resets the toolbox and opens the tree view's node style dialog, passing null, when clicked while
 * a tree view is attached; no enabled check is made.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class NodeStyleClickListener extends MouseAdapter {
	private MiniToolBox owner;

	NodeStyleClickListener(MiniToolBox owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (this.owner.treeView != null) {
			this.owner.treeView.resetMiniToolBox();
			this.owner.treeView.showNodeStyleDialog(null);
		}
	}
}
