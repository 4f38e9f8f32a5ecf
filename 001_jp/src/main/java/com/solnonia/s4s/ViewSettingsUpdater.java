/*
 * Menu state action for a two-state view setting. After the base perform, it sets the active
 * document's optionOn from app.viewSettingAction's state: 0 turns it off and 1 on. It then
 * refreshes the options, lays out again and repaints, and centres the view before scrolling the
 * selected node into view.
 */
package com.solnonia.s4s;

import java.awt.Graphics;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.MenuStateAction;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

final class ViewSettingsUpdater extends MenuStateAction {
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
	ViewSettingsUpdater(S4SApp inApp, int minGroup, int maxGroup) {
		// The base range is fixed at 0 to 1, matching the two cases below.
		super(0, 1);
		this.app = inApp;
	}

	@Override
	public final void perform() {
		super.perform();
		
		if (app.activeDocument == null) { return; }
		
		DiagramView diagramView = app.activeDocument.getView();
		if (diagramView == null) { return; }

		ZoomStyle options = diagramView.getOptions();
		if (options == null) { return; }

		int group = app.viewSettingAction.getState();
		// Any other state leaves optionOn unchanged but still redraws.
		switch (group) {
		case 0: options.optionOn = false; break;
		case 1: options.optionOn = true; break;
		}

		options.refresh();

		TreeViewPanel panel = app.activeDocument.getPanel();
		
		// Captured once and used both as the relayout root and as the scroll target.
		GraphNode selected = panel.getSelectedNode();
		panel.mapModel.relayout(selected);
		
		panel.paintMap((Graphics) null);
		panel.repaint();
		
		panel.centerNode(null);
		// Runs after centerNode, so the last scroll brings the selected node into view.
		panel.scrollIntoView(selected);
		
		panel.notifyViewSettingsChanged();
	}

}
