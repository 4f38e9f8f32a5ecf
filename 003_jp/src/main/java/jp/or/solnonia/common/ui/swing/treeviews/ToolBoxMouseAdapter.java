/*
 * Tracks whether the pointer is over the toolbox by setting MiniToolBox.hovered to true on enter
 * and false on exit. Each event is also logged at level 1.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.AppEnv;

/**
 * MouseAdapter for Mouse entering or leaving toolBox.
 */
final class ToolBoxMouseAdapter extends MouseAdapter {

	/**
	 * toolBox.
	 */
	private MiniToolBox toolBox = null;

	/**
	 * Constructor
	 * 
	 * @param _ttxatb
	 *            toolbox to adapt.
	 */
	ToolBoxMouseAdapter(final MiniToolBox _ttxatb) {
		super();
		this.toolBox = _ttxatb;
	}

	public final void mouseEntered(final MouseEvent _e) {
		AppEnv.logAtLevel("MiniToolBox MouseEntered.", 1);
		// The flag is written through the self field, which refers to the same MiniToolBox passed
		// to the constructor.
		toolBox.self.hovered = true;
	}

	public final void mouseExited(final MouseEvent _e) {
		AppEnv.logAtLevel("MiniToolBox MouseExited.", 1);
		if (toolBox.self.hovered) {
			toolBox.self.hovered = false;
		}
	}

}
