/*
 * Action counterpart of CollapseMouseListener: when the action fires, cancels any edit in the
 * active tree frame and gives focus to its tree view.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class CollapseTreeListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	CollapseTreeListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void actionPerformed(final ActionEvent e) {

		// Does nothing while no frame is active.
		if (app.activeFrame != null) {

			app.activeFrame.cancelEdit();

			TWMTreeViewComponent tView
				= app.activeFrame.getTreeView();

			tView.requestFocus(true);
		}
	}
}
