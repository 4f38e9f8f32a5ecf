package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * Refreshes the active document's view and returns focus to its panel.
 */
final class ViewRefreshListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;

	// 
	/**
	 * @param inApp the application model.
	 */
	ViewRefreshListener(S4SApp inApp) {
		this.app = inApp;
	}

	// 
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		// Does nothing when there is no active document.
		if (app.activeDocument != null) {
			app.activeDocument.refreshView();
			TreeViewPanel panel = app.activeDocument.getPanel();
			// Returns keyboard focus to the panel; true requests a temporary focus change.
			panel.requestFocus(true);
		}
	}
}
