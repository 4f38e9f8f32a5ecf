/*
 * Centers the active tree view on its focused element, then repaints it and gives it focus back.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class TreeViewSelectListener implements ActionListener {
	private S4SApp app;
	
	TreeViewSelectListener(S4SApp app) {
		this.app = app;
	}
	
	@Override
	public final void actionPerformed(ActionEvent f) {
		if (app.activeFrame != null) {
			TWMTreeViewComponent tree = app.activeFrame.getTreeView();
			//focus branchに戻す
			app.activeFrame.getTreeView().centerOnElement(tree.getFocusedElement(), true);
			app.activeFrame.getTreeView().repaint();
			tree.requestFocus(true);
		}
	}
}
