/*
 * Shows the tree view's preview window and then moves keyboard focus to the tree view panel. It
 * does nothing when no tree host exists.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class ViewFocusListener implements ActionListener {
	// アプリ本体
	private S4SApp e;
	ViewFocusListener(S4SApp value){
		e = value;
	}
	public final void actionPerformed(ActionEvent e2) {
		Object obj = e2.getSource();
		if (e.treeHost != null) {
			e.treeHost.getTreeViewPanel().showPreviewWindow();
			TreeViewPanel treeViewPanel = e.treeHost.getTreeViewPanel();
			treeViewPanel.requestFocus(true);
		}		
	}
}
