/*
 * Asks the view to open the external link of the toolbox's stored selection when the open icon is
 * clicked, calling prepareAction first.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Open external link
 */
final class OpenLinkListener extends MouseAdapter {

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
	OpenLinkListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	public final void mouseClicked(final MouseEvent _e) {
		toolBox.view.prepareAction();
		toolBox.view.openExternalLink(toolBox.selection);
	}
}
