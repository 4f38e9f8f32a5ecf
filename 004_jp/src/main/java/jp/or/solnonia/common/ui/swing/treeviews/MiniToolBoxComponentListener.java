/*
 * Component listener installed by the MiniToolBox constructor. It keeps no state and only writes
 * debug lines at level 1 for hide, show, move and resize events.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class MiniToolBoxComponentListener extends ComponentAdapter {
	private MiniToolBox toolBox;
	
	MiniToolBoxComponentListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void componentHidden(ComponentEvent e) {
		AppEnvironment.logDebug(
				"MiniToolBox ComponentHidden.", 1);

	}

	public final void componentShown(ComponentEvent e) {
		AppEnvironment.logDebug(
				"MiniToolBox ComponentShown.", 1);

	}
	
	/**
	 * Logs the panel's location relative to its parent, read through the toolbox's self alias.
	 */
	public final void componentMoved(ComponentEvent e) {
		AppEnvironment.logDebug("MiniToolBox ComponentMoved." + (toolBox.self.getLocation().x) + "," +
				(toolBox.self.getLocation().y), 1);
	}
	
	public final void componentResized(ComponentEvent e) {
		AppEnvironment.logDebug(
				"MiniToolBox ComponentResized.", 1);

	}
}
