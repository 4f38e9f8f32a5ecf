/*
 * Passes the toolbox's stored selection to the view's editTask. It does so only when a view is set
 * and the task icon is enabled, after prepareAction has run.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * edit task button Listener
 */
final class EditTaskListener extends MouseAdapter {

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
	EditTaskListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * Edit Task
	 */
	public final void mouseClicked(final MouseEvent _e) {

		if (toolBox.view != null) {
			if (toolBox.editTaskLabel.isEnabled()) {
				toolBox.view.prepareAction();
				toolBox.view.editTask(toolBox.selection);
			}
		}
	}
}
