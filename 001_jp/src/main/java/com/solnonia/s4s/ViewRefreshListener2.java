/*
 * Zooms the tree view to fit the scroll pane's current bounds, passing the selected node along. It
 * then repaints and returns focus to the panel, and it returns at once when no tree host exists.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class ViewRefreshListener2 implements ActionListener {
	// アプリ本体
	private S4SApp e;
	ViewRefreshListener2(S4SApp value){
		e = value;
	}
	public final void actionPerformed(ActionEvent e2) {
		if (e.treeHost == null) {
			return;
		}
		TreeViewPanel treeViewPanel = e.treeHost.getTreeViewPanel();
		TreeViewPanel c = treeViewPanel;
		c.zoomToFit(treeViewPanel.scrollPane.getBounds(), treeViewPanel.getSelectedNode());
		c.repaint();
		c.requestFocus(true);
	}
}
