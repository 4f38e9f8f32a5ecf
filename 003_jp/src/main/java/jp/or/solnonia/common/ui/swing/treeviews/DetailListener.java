package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * mouse listener for detail button
 */
final class DetailListener extends MouseAdapter {

	/**
	 * toolbox
	 */
	private MiniToolBox toolBox = null;

	/**
	 * Constructor
	 * 
	 * @param _ttx
	 *            ToolBox
	 */
	DetailListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * Show Detail window.
	 * 
	 * @param _e
	 *            MouseEvent
	 */
	public final void mouseClicked(final MouseEvent _e) {
		// Shows details for toolBox.selection; with no view set the click is ignored.
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			toolBox.view.showDetail(toolBox.selection);
		}
	}

}
