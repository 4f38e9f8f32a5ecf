/*
 * Runs the view's "editNode" action for the toolbox's stored selection when the edit icon is
 * clicked. Like the delete handler, it passes true as the final argument.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * EditNode
 */
final class EditNodeListener extends MouseAdapter {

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
	EditNodeListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * EditNode
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();
			am.execute("editNode", toolBox.selection, null, true);
		}
	}
}
