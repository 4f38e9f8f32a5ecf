/*
 * Runnable that refreshes, then repaints, the given frame's tree view.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

final class ReloadTask implements Runnable
{
	private MapFrame frame = null;
	
	ReloadTask(MapFrame o)
	{
		frame = o;
	}
	
	public final void run()
	{
		frame.treeView.refresh();
		frame.treeView.repaint();
	}
}
