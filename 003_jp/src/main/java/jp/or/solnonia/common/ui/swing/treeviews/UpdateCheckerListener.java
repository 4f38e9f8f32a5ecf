package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * File link update checker button listener
 */
final class UpdateCheckerListener extends MouseAdapter {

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
	UpdateCheckerListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * UpdateChecker Action
	 */
	public final void mouseClicked(final MouseEvent _e) {

		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			// Passes null, not the selection. The label shows only for a normal node with a file
			// link.
			toolBox.view.showUpdateChecker(null);
		}
	}
}
