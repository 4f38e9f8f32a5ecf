/*
 * Zooms the active tree view so that the focused element fits the scroll pane's bounds, then
 * repaints it and gives it focus back.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class TreeViewScrollListener implements ActionListener {
	private S4SApp app;
	
	TreeViewScrollListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent f) {
		// Returns early when no frame is active, because the tree view is reached through it.
		if (app.activeFrame == null) {
			return;
		}
		TWMTreeViewComponent tree = app.activeFrame.getTreeView();
		tree.setZoomRect(tree.scrollPane.getBounds(),
				tree.getFocusedElement()
		);
		tree.repaint();
		tree.requestFocus(true);
	}
}
