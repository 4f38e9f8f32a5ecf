/*
 * On a mouse press, resets the tree of the active frame through resetTree and moves focus to its
 * tree view; the other mouse callbacks do nothing.
 */
package com.solnonia.s4s;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

final class ExpandMouseListener implements MouseListener {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	ExpandMouseListener(final S4SApp app) { this.app = app; }

	// --- [ Methods ] --------------------------------------------------------

	@Override public final void mouseClicked(final MouseEvent mevt) {}

	@Override public final void mouseEntered(final MouseEvent mevt) {}

	@Override public final void mouseExited(final MouseEvent mevt)  {}

	/**
	 * Reacts on press, not click, so it runs even if the button is released off the component.
	 */
	@Override
	public final void mousePressed(final MouseEvent mevt) {

		// Ignored while no frame is active.
		if (app.activeFrame != null) {

			app.activeFrame.resetTree();

			TWMTreeViewComponent tView
				= app.activeFrame.getTreeView();

			tView.requestFocus(true);
		}
	}

	@Override
	public final void mouseReleased(final MouseEvent mevt) {}
}
