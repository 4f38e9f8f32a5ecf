/*
 * Mouse listener on the toolbox panel itself: entering sets its hovered flag and exiting clears
 * it, each with a debug line. The icon labels have their own listeners.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class MiniToolBoxMouseListener extends MouseAdapter {
	private MiniToolBox toolBox;
	
	MiniToolBoxMouseListener(MiniToolBox toolBox) {
		super();
		this.toolBox = toolBox;
	}
	
	public final void mouseEntered(MouseEvent e) {
		AppEnvironment.logDebug("MiniToolBox MouseEntered.", 1);
		toolBox.self.hovered = true;
	}

	public final void mouseExited(MouseEvent e) {
		AppEnvironment.logDebug("MiniToolBox MouseExited.", 1);
		// The check only skips a redundant write.
		if(toolBox.self.hovered) {
			toolBox.self.hovered = false;
		}
	}
}
