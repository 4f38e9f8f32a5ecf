/*
 * Follows the same path as the plain copy icon but runs "copyNode-wf" on the view's current
 * selection. Nothing happens while the toolbox has no view.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * CopyNode with style
 */
final class CopyWithFormatListener extends MouseAdapter {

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
	CopyWithFormatListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * CopyNodeWithFormat
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			toolBox.view.prepareAction();
			ActionManager am = toolBox.view.getActionManager();
			am.execute("copyNode-wf", toolBox.view.getCurrentSelection(), null, false);
		}
	}
}
