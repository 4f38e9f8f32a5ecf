/*
 * Sends a click on the insert-parent icon to the view's "insertParentNode" action for the
 * toolbox's stored selection. MiniToolBox.setOpacity may swap this icon's picture to match the
 * layout direction, which does not change what a click does.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener ToolBox InsertParent
 */
final class InsertParentListener extends MouseAdapter {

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
	InsertParentListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * InsertParent
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();

			am.execute("insertParentNode", toolBox.selection, null, false);

		}
	}
}
