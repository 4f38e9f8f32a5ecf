/*
 * When the detach icon is enabled, looks up the "detachAndVirtualize" action from the view's
 * action manager reference and fires it directly with a null event. It does not go through execute
 * with a selection as the other icon handlers do.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * Detach button listener
 */
final class DetachListener extends MouseAdapter {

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
	DetachListener(final MiniToolBox _ttx) {
		this.toolBox = _ttx;
	}

	/**
	 * Detach & Virtualize Link
	 */
	public final void mouseClicked(final MouseEvent _e) {
		if (toolBox.view != null) {
			// This enabled state is set from AppEnv.checkLicense in the MiniToolBox constructor.
			if (toolBox.detachLabel.isEnabled()) {
				toolBox.view.prepareAction();
				ActionManager am = toolBox.view.getActionManagerRef();
				AbstractAction action = am
						.getAction("detachAndVirtualize");
				action.actionPerformed(null);
			}
		}
	}
}
