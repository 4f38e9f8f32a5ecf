/*
 * Runnable that asks NodeContext for roots linked to the tree view's root link. When a non-null
 * set comes back, it shows the VMM-sync hint dialog with the UI language entry and the default
 * font.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.Set;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.preferences.NaviDialog;
import jp.or.solnonia.common.util.node.NodeContext;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * VMM同期が無効である旨のヒントを表示する.
 */
final class VmmSyncHintRunnable implements Runnable
{
	private TreeView tree = null;		
	
	VmmSyncHintRunnable(TreeView pTree)
	{
		tree = pTree;
	}
	
	public final void run()
	{
		NodeLinkApi _parentNode = tree.getRootLink();
		Set _set;
		
		// 参照元が見つかった場合、ヒントを表示する.
		if ((_set = NodeContext.findLinkedRoots(_parentNode)) != null) {
			// Only null is tested, so an empty set still shows the hint.
			NaviDialog.showDialog(
					AppEnvironment.getUiSettings().getLangEntry(),
					"/Categories/Hints/PaidFuncs/VMM/VMMSyncIsDisabled", 
					AppEnvironment.getFontSettings().getDefaultFont(),
					true
					);
		}
	}
}
