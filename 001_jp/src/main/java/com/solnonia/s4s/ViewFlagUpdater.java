/*
 * Menu state action for a two-state view flag. After the base perform, it copies
 * app.viewFlagAction's state into the active document's zoom options: 0 turns firstOptionOn on and
 * 1 turns it off. It then refreshes the options, lays out again from the selected node, repaints,
 * recentres and notifies listeners.
 */
package com.solnonia.s4s;

import java.awt.Graphics;

import jp.or.solnonia.common.ui.swing.MenuStateAction;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

final class ViewFlagUpdater extends MenuStateAction {
	//
	/// The application model.
	private S4SApp app = null;
	
	/**
	 * Constructs an updater.
	 * 
	 * @param inApp
	 * @param minGroup
	 * @param maxGroup
	 */
	ViewFlagUpdater(S4SApp inApp, int minGroup, int maxGroup) {
		// The base range is fixed at 0 to 1, matching the two cases below.
		super(0, 1);
		this.app = inApp;
	}

	@Override
	public final void perform() {
		super.perform();
		
		// With no document open, or no view or options, it returns before changing anything.
		if (app.activeDocument == null) { return; }
		
		DiagramView diagramView = app.activeDocument.getView();
		if (diagramView == null) { return; }

		ZoomStyle options = diagramView.getOptions();
		if (options == null) { return; }

		int group = app.viewFlagAction.getState();
		// Any other state leaves firstOptionOn as it was but still refreshes and repaints.
		switch (group) {
		case 0: options.firstOptionOn = true; break;
		case 1: options.firstOptionOn = false; break;
		}

		options.refresh();

		TreeViewPanel panel = app.activeDocument.getPanel();
		// Layout is redone before paintMap and repaint, so drawing uses the new positions.
		panel.mapModel.relayout(panel.getSelectedNode());
		
		panel.paintMap((Graphics) null);
		panel.repaint();
		
		panel.centerNode(null);
		
		panel.notifyViewSettingsChanged();
	}

}
