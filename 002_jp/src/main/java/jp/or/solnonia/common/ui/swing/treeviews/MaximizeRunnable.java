/*
 * Runnable that logs, redisplays the view from its root link's node, repaints it, and then
 * refreshes the current node with both flags false.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;

/**
 * 最大化時に TreeView を再描画する.
 */
final class MaximizeRunnable implements Runnable
{
	private TreeView view = null;		
	private MapFrame frame = null;
	
	MaximizeRunnable(MapFrame o, TreeView t)
	{
		frame = o;
		view = t;
	}
	
	public final void run()
	{
		AppEnvironment.logDebugAt("Componnt Maximized...", 1);
		
		// The root link must be non-null, and its node must be a TreeNode for the cast.
		view.display((TreeNode)view.getRootLink().getNode(), true);
		
		view.repaint();
		view.refreshNode(view.getCurrentNode(), false, false);
	}
}
