/*
 * Runs the view's "addComment" action when the comment icon is clicked. It targets the view's
 * current selection rather than the selection stored in the toolbox.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Add comment listener
 */
final class AddCommentListener extends MouseAdapter {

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
	AddCommentListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * add Comment
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			// The label's enabled state is set from AppEnv.checkLicense in the MiniToolBox
			// constructor, so clicking a disabled icon does nothing.
			if (toolBox.commentLabel.isEnabled()) {
				toolBox.view.prepareAction();
				ActionManager am = toolBox.view.getActionManager();
				am.execute("addComment", toolBox.view.getCurrentSelection(), null, false);
			}
		}
	}
}
