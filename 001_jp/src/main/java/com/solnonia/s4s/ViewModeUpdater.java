/*
 * Menu state action with three view modes. On performChange it maps app.viewModeAction's state
 * onto the active document's zoom options: 0 disables them, 1 enables them without secondaryMode,
 * and 2 enables them with secondaryMode. It then refreshes the options, lays out again from the
 * selected node, repaints, recentres and notifies.
 */
package com.solnonia.s4s;

import java.awt.Graphics;

import jp.or.solnonia.common.ui.swing.MenuStateAction;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

/**
 * Updates the view mode.
 */
final class ViewModeUpdater extends MenuStateAction {
	//
	/// The application model.
	private S4SApp app = null;
	
	// 
	/**
	 * @param inApp the application model.
	 * @param minGroup min group number
	 * @param maxGroup max group number
	 */
	ViewModeUpdater(S4SApp inApp, int minGroup, int maxGroup) {
		// The base range is fixed at 0 to 2, covering the three cases below.
		super(0, 2);
		this.app = inApp;
	}
	
	@Override
	public final void performChange() {
		super.performChange();
		
		// Leaves the options untouched when there is no document, view or options.
		if (app.activeDocument == null) { return; }
		
		DiagramView diagramView = app.activeDocument.getView();
		if (diagramView == null) { return; }

		ZoomStyle options = diagramView.getOptions();
		if (options == null) { return; }
		
		int group = app.viewModeAction.getState();
		// In state 0 secondaryMode keeps its old value, and any state outside 0 to 2 changes
		// nothing before the refresh.
		switch (group) {
		case 0:
			options.enabled = false;
			break;
		case 1:
			options.enabled = true;
			options.secondaryMode = false;
			break;
		case 2:
			options.enabled = true;
			options.secondaryMode = true;
			break;
		}

		options.refresh();
		
		TreeViewPanel panel = app.activeDocument.getPanel();
		// Relayout comes before painting, so the map is drawn with the new mode's positions.
		panel.mapModel.relayout(panel.getSelectedNode());

		panel.paintMap((Graphics) null);
		panel.repaint();
		
		panel.centerNode(null);

		panel.notifyViewSettingsChanged();
	}

}
