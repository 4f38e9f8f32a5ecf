/*
 * Calls the view's showNodeStyle with null after prepareAction, so no selection is passed from the
 * toolbox. Clicks made without a view are ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Node style button listener
 */
final class NodeStyleListener extends MouseAdapter {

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
	NodeStyleListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * NodeStyle
	 * 
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			toolBox.view.showNodeStyle(null);
		}
	}
}
