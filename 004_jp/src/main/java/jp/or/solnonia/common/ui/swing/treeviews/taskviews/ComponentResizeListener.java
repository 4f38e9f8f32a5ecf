/*
 * Receives resize events from the frame's scroll pane and takes no action on them.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ComponentResizeListener extends ComponentAdapter {
	@Override
	public final void componentResized(ComponentEvent e) {
	}
}
