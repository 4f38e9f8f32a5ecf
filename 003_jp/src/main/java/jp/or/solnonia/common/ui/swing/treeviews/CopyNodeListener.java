/*
 * Handles clicks on the copy icon by running the view's "copyNode" action on the view's current
 * selection, once prepareAction has run. Clicks made before a view is set are ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * CopyNode
 */
final class CopyNodeListener extends MouseAdapter {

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
	CopyNodeListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * CopyNode
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();
			am.execute("copyNode", toolBox.view.getCurrentSelection(), null, false);
		}
	}
}
