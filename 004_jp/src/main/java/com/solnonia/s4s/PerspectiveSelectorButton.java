package com.solnonia.s4s;

import java.awt.Graphics;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.StateIconButton;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * Three-state button (0..2) for perspective: off, on without hierarchy, on with hierarchy.
 */
final class PerspectiveSelectorButton extends StateIconButton {

	// --- [ Fields ] ---------------------------------------------------------

	private S4SApp app = null;

	// --- [ Constructors ] ---------------------------------------------------

	PerspectiveSelectorButton(final S4SApp app, int s1, int s2) {

		super(0, 2);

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

		switch (app.perspectiveSelector.getValue()) {

			case 0: {

				// Turning perspective off leaves boldText as it was, so that
				// setting returns when perspective is switched back on.
				styleManager.useCustomStyle = false;
				break; 
			}
			case 1: {

				styleManager.useCustomStyle = true;
				styleManager.boldText = false; 
				break;
			}
			case 2: {

				styleManager.useCustomStyle = true;
				styleManager.boldText = true; 
				break;
			}
		}

		styleManager.refresh();

		// ツリーの更新
		TWMTreeViewComponent tView
			= app.activeFrame.getTreeView();

		TWMUIViewTreeElemIntf tRoot = tView.getView("Main").getElem();

		// Remapped from the root after refresh; unlike the layout button, this refresh does
		// not scroll back to the root.
		tView.mapController.setCurrentView(tRoot);
		tView.paintMap((Graphics) null);
		tView.repaint();
		tView.setSelectedElement(null);
		tView.refreshMenus();
	}
}
