/*
 * Runnable that rebuilds the frame's tree view with a null node argument and then repaints it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.config.ConfigSource;

final class RefreshDisplayTask implements Runnable
{
	private TreeInternalFrame frame;

	RefreshDisplayTask(final TreeInternalFrame classRef)
	{
		this.frame = classRef;
	}

	@Override
	public final void run()
	{
		frame.treeView.updateView((ConfigSource) null, true);
		frame.treeView.repaint();
	}
}
