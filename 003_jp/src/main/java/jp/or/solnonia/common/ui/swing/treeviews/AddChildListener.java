/*
 * Forwards a click on the add-child icon to the tree view. After prepareAction it runs the view's
 * "addChildNode" action for the toolbox's stored selection.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * AddChild
 */
final class AddChildListener extends MouseAdapter {

	/**
	 * ToolBox
	 */
	private MiniToolBox toolBox = null;

	/**
	 * Constructor
	 * 
	 * @param _ttx
	 *            ToolBox
	 */
	AddChildListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * AddChild
	 */
	public final void mouseClicked(final MouseEvent _e) {
		// Clicks are ignored until MiniToolBox.setView has supplied a view.
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();

			am.execute("addChildNode", toolBox.selection, null, false);

		}
	}
}
