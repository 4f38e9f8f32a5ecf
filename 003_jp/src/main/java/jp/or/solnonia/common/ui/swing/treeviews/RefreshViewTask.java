/*
 * Runnable that rebuilds the frame's tree view with a null node argument and then repaints it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.config.ConfigSource;

final class RefreshViewTask implements Runnable
{
	private TreeInternalFrame frame;

	RefreshViewTask(TreeInternalFrame classRef)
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
