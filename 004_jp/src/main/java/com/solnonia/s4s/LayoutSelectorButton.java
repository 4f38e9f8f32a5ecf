/*
 * Toggle button that switches the active frame's style between normal and compact layout: after
 * the base click handling, it reads app.layoutSelector, sets StyleManager.compact, refreshes the
 * style and redraws the tree from the root of its Main view.
 */
package com.solnonia.s4s;

import java.awt.Graphics;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.StateIconButton;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

final class LayoutSelectorButton extends StateIconButton {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	LayoutSelectorButton(final S4SApp app, int s1, int s2) {

		super(0, 1);

		this.app = app;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void onClick() {

		super.onClick();

		// A missing active frame, controller or style manager ends the click with no change to
		// style or tree.
		if (app.activeFrame == null) return;

		TreeViewController tControl = app.activeFrame.getModel();

		if (tControl == null) return;

		StyleManager styleManager = tControl.getLayout();

		if (styleManager == null) return;

		// The state is read from app.layoutSelector; any other value leaves compact
		// unchanged.
		switch (app.layoutSelector.getValue()) {

			case 0: { styleManager.compact = false; break; }
			case 1: { styleManager.compact = true;  break; }
		}

		styleManager.refresh();

		TWMTreeViewComponent tView
			= app.activeFrame.getTreeView();

		TWMUIViewTreeElemIntf tRoot = tView.getView("Main").getElem();

		// Remaps and repaints from the root, clears the selection, centers on the root and then
		// refreshes the menus.
		tView.mapController.setCurrentView(tRoot);
		tView.paintMap((Graphics) null);
		tView.repaint();
		tView.setSelectedElement(null);
		tView.centerOnElement(tRoot, false);
		tView.refreshMenus();
	}
}
