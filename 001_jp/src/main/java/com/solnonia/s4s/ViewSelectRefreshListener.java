/*
 * Centers the tree view on its selected node, repaints it and gives it keyboard focus. It does
 * nothing when no tree host exists.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class ViewSelectRefreshListener implements ActionListener {
	// アプリ本体
	private S4SApp e;
	ViewSelectRefreshListener(S4SApp value){
		e = value;
	}
	public final void actionPerformed(ActionEvent e2) {
		if (e.treeHost != null) {
			TreeViewPanel treeViewPanel = e.treeHost.getTreeViewPanel();
			e.treeHost.getTreeViewPanel().centerView(treeViewPanel.getSelectedNode(), true);
			e.treeHost.getTreeViewPanel().repaint();
			treeViewPanel.requestFocus(true);
		}		
	}
}
