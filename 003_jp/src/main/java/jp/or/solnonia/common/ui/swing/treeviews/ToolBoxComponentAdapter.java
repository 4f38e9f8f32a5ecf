/*
 * Logs the toolbox's hide, show, move and resize events through AppEnv.logAtLevel at level 1 and
 * changes no state. The MiniToolBox constructor registers one instance on the panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.core.AppEnv;

/**
 * ComponentAdapter for the mini toolbox
 */

final class ToolBoxComponentAdapter extends ComponentAdapter {

	/**
	 * toolBox
	 */
	private MiniToolBox toolBox = null;

	/**
	 * Constructor
	 * 
	 * @param _ttxatb
	 *            ToolBox to adapt
	 */
	ToolBoxComponentAdapter(final MiniToolBox _ttxatb) {
		super();
		this.toolBox = _ttxatb;
	}

	public final void componentHidden(final ComponentEvent _e) {
		AppEnv.logAtLevel("MiniToolBox ComponentHidden.", 1);
	}

	public final void componentShown(final ComponentEvent _e) {
		AppEnv.logAtLevel("MiniToolBox ComponentShown.", 1);
	}

	public final void componentMoved(final ComponentEvent _e) {
		// The move message appends the new location, giving "MiniToolBox ComponentMoved.30,40"
		// after a move to (30,40). The location is read through the toolbox's self reference.
		AppEnv.logAtLevel("MiniToolBox ComponentMoved."
				+ toolBox.self.getLocation().x + ","
				+ toolBox.self.getLocation().y, 1);
	}

	public final void componentResized(final ComponentEvent _e) {
		AppEnv.logAtLevel("MiniToolBox ComponentResized.", 1);
	}

}
