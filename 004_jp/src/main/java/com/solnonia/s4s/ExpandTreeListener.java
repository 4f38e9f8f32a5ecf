/*
 * Action counterpart of ExpandMouseListener: when the action fires, calls resetTree on the active
 * frame and gives focus to its tree view.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class ExpandTreeListener implements ActionListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	ExpandTreeListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void actionPerformed(final ActionEvent e) {

		// Does nothing while no frame is active.
		if (app.activeFrame != null) {

			// The reset comes first, so focus goes to the tree after it has been reset.
			app.activeFrame.resetTree();

			TWMTreeViewComponent tView
				= app.activeFrame.getTreeView();

			tView.requestFocus(true);
		}
	}
}
