/*
 * Runnable run after the view is maximized: it rebuilds the tree view from its root node, repaints
 * it, and scrolls the selected node into view.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.config.ConfigSource;

final class MaximizeViewTask implements Runnable
{
	private TreeViewComponent view;
	private TreeInternalFrame frame;

	MaximizeViewTask(final TreeInternalFrame parent, TreeViewComponent nextFocus)
	{
		this.frame = parent;
		this.view = nextFocus;
	}

	@Override
	public final void run()
	{
		AppEnv.logAtLevel("Componnt Maximized...", 1);
		view.updateView((ConfigSource) view.getRootNode().getNode(), true);
		view.repaint();
		view.ensureVisible(view.getSelectedNode(), false, false);
	}
}
