/*
 * Runnable that recenters the frame's tree view with a null element, then repaints it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class FrameRefresher implements Runnable {

	private TreeViewFrame frame = null;

	FrameRefresher(final TreeViewFrame frame) {
		this.frame = frame;	
	}
	
	@Override
	public void run() {
		// The cast fixes which centerOnElement signature the null binds to.
		frame.treeView.centerOnElement((TWMUIViewTreeElemIntf) null,true);
		frame.treeView.repaint();
	}	
}
