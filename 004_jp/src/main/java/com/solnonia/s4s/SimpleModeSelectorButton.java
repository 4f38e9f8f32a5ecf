package com.solnonia.s4s;

import java.awt.Graphics;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.StateIconButton;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * Two-state button for the display mode: state 0 means normal mode, state 1 turns normal mode off.
 */
final class SimpleModeSelectorButton extends StateIconButton {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	SimpleModeSelectorButton(final S4SApp app, int s1, int s2) {

		super(0, 1);

		this.app = app;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void onClick() {

		super.onClick();

		if (app.activeFrame == null) return;

		TreeViewController tControl = app.activeFrame.getModel();

		if (tControl == null) return;

		StyleManager styleManager = tControl.getLayout();

		if (styleManager == null) return;

		// The state is read from app.simpleModeSelector; any other value leaves antialias
		// unchanged.
		switch (app.simpleModeSelector.getValue()) {

			case 0: { styleManager.antialias = true;  break; }
			case 1: { styleManager.antialias = false; break; }
		}

		styleManager.refresh();

		TWMTreeViewComponent tView
			= app.activeFrame.getTreeView();

		TWMUIViewTreeElemIntf tRoot = tView.getView("Main").getElem();

		// The tree is remapped from the root after refresh so the new mode takes effect, and
		// selection is cleared.
		tView.mapController.setCurrentView(tRoot);
		tView.paintMap((Graphics) null);
		tView.repaint();
		tView.setSelectedElement(null);
		tView.refreshMenus();
	}
}
