/*
 * Runnable that redisplays the view from its root link's node and then repaints it. The root link
 * must be non-null and its node must be a TreeNode.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.tree.TreeNode;

/**
 * ルートノードから TreeView を再描画する.
 */
final class RefreshRunnable implements Runnable
{
	private TreeView view = null;		
	private MapFrame frame = null;
	
	RefreshRunnable(MapFrame o, TreeView t)
	{
		frame = o;
		view = t;
	}
	
	/**
	 * TreeView の更新.
	 */
	public final void run()
	{
		view.display((TreeNode)view.getRootLink().getNode(), true);
		view.repaint();
	}
}
