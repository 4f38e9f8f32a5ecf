/*
 * Runnable that refreshes and then repaints the given frame's tree view.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

final class RefreshTask implements Runnable
{
	private MapFrame frame = null;
	
	RefreshTask(MapFrame o)
	{
		frame = o;
	}
	
	public final void run()
	{
		frame.treeView.refresh();
		frame.treeView.repaint();
	}
}
