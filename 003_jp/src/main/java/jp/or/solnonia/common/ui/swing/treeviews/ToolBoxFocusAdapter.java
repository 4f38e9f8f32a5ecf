/*
 * Logs focus gained and focus lost on the toolbox at level 1 and changes nothing else. The
 * MiniToolBox constructor registers one instance on the panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.core.AppEnv;

/**
 * FocusAdapter for ToolBox
 */
final class ToolBoxFocusAdapter extends FocusAdapter {

	/**
	 * toolBox.
	 */
	private MiniToolBox toolBox = null;

	/**
	 * Constructor
	 * 
	 * @param _ttxatb
	 *            toolbox
	 */
	ToolBoxFocusAdapter(final MiniToolBox _ttxatb) {
		super();
		this.toolBox = _ttxatb;
	}

	public final void focusLost(final FocusEvent _e) {
		AppEnv.logAtLevel("MiniToolBox FocusLost.", 1);
	}

	public final void focusGained(final FocusEvent _e) {
		AppEnv.logAtLevel("MiniToolBox FocusGained.", 1);

	}

}
