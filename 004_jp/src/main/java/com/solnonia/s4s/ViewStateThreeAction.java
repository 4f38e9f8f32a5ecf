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
final class ViewStateThreeAction extends StateIconButton {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	ViewStateThreeAction(final S4SApp app, int s1, int s2) {

		super(0, 1);

		this.app = app;
	}

	// --- [ Methods ] --------------------------------------------------------

	@Override
	public final void onClick() {

		super.onClick();

		if (app.treeFrame == null) return;

		TreeViewController tControl = app.treeFrame.getModel();

		if (tControl == null) return;

		StyleManager styleManager = tControl.getStyleManager();

		if (styleManager == null) return;

		// The state is read from app.simpleModeSelector; any other value leaves normalMode
		// unchanged.
		switch (app.simpleModeSelector.getState()) {

			case 0: { styleManager.normalMode = true;  break; }
			case 1: { styleManager.normalMode = false; break; }
		}

		styleManager.applySettings();

		TWMTreeViewComponent tView
			= app.treeFrame.getTreeView();

		TWMUIViewTreeElemIntf tRoot = tView.getRootElement();

		// The tree is remapped from the root after applySettings so the new mode takes effect, and
		// selection is cleared.
		tView.mapController.update(tRoot);
		tView.arrange((Graphics) null);
		tView.repaint();
		tView.setSelectedElement(null);
		tView.refreshView();
	}
}
