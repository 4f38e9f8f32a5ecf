/*
 * Runs a search with an empty string on the active frame's tree view. The call passes that view's
 * current history snapshot; it does nothing when no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;

final class SearchListener implements ActionListener {
	private S4SApp app;

	SearchListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		if( this.app.activeFrame != null) {
			TreeViewComponent treeView = this.app.activeFrame.getTreeView();
			treeView.search("", treeView.getHistorySnapshot());
		}
	}
}
