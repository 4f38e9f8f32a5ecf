/*
 * Runnable that passes the tree view's root node to the map panel's drag importer for a full
 * import. It does nothing when the map panel, the importer or the root node is null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.swing.treeviews.dnd.VirtualNodeImporter;
import jp.or.solnonia.common.util.node.view.Labeled;

final class ApplyEditTask implements Runnable
{
	private TreeViewComponent treeView;

	ApplyEditTask(final TreeViewComponent tv)
	{
		this.treeView = tv;
	}

	@Override
	public final void run()
	{
		if (treeView.mapPanel != null)
		{
			VirtualNodeImporter importer = treeView.mapPanel.getTreeViewDragHandler();
			if (importer != null)
			{
				Labeled node = treeView.mapPanel.getRootNode();
				if (node != null)
				{
					importer.importAll(node);
				}
			}
		}
	}
}
