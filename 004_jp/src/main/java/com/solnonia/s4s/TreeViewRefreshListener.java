/*
 * Shows the active frame's tree-view preview window, then returns focus to the tree view.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class TreeViewRefreshListener implements ActionListener {
	private S4SApp app; 
	
	TreeViewRefreshListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent f) {
		f.getSource();
		// With no active frame, nothing happens.
		if (app.activeFrame != null) {
			app.activeFrame.getTreeView().showPreviewWindow();
			TWMTreeViewComponent tree = app.activeFrame.getTreeView();
			tree.requestFocus(true);
		}
	}
}
