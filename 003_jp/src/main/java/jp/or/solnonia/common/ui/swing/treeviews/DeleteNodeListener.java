/*
 * Sends a click on the trash icon to the view's "deleteNode" action for the toolbox's stored
 * selection. It passes true as the last argument, where the add, copy and paste handlers pass
 * false.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * delete button Listener
 */
final class DeleteNodeListener extends MouseAdapter {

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
	DeleteNodeListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * DeleteNode
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();
			am.execute("deleteNode", toolBox.selection, null, true);
		}
	}

}
