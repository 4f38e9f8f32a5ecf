/*
 * Runnable that passes the context's root link to the context's map importer through importBranch.
 * It returns without action if the context, the importer or the root link is null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.swing.treeviews.importer.MapImporter;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * コンテキストのルートリンクをインポータへ渡す.
 */
final class InstantEditRunnable implements Runnable
{
	private TreeView tree = null;
	
	InstantEditRunnable(TreeView pTree)
	{
		tree = pTree;
	}
	
	public final void run()
	{
		if (tree.context == null) return;
		
		MapImporter _importer = null;
		if ((_importer = tree.context.getMapImporter()) == null) return;
		
		NodeLinkApi root = null;
		if ((root = tree.context.getRootLink()) == null) return;
		
		_importer.importBranch(root);
	}
}
