package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * Forces a refresh of the active document's view and returns focus to its panel.
 */
final class ViewRefreshAltListener implements ActionListener {
	//
	/// The application model.
	private S4SApp app = null;

	// 
	/**
	 * @param inApp the application model.
	 */
	ViewRefreshAltListener(S4SApp inApp) {
		this.app = inApp;
	}

	// 
	@Override
	public final void actionPerformed(final ActionEvent argE) {
		// Does nothing when there is no active document.
		if (app.activeDocument != null) {
			// This forced refresh is the only difference from the plain refresh listener.
			app.activeDocument.forceRefreshView();

			TreeViewPanel panel = app.activeDocument.getPanel();
			panel.requestFocus(true);
		}
	}

}
