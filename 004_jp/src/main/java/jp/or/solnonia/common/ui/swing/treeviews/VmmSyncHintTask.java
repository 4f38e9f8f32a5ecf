/*
 * Runnable that shows the hint dialog at a fixed category path in the beta settings store, using
 * the tree model's sub-store, once root nodes can be collected from the current node.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.util.treemodel.TreeStore;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 仮想マップの同期が無効である旨のヒントを表示するタスク
 * 
 */
final class VmmSyncHintTask implements Runnable {
	private TWMTreeViewComponent component = null;
	
	VmmSyncHintTask(final TWMTreeViewComponent component) {
		this.component = component;
	}

	@Override
	public void run() {
		TWMNode startNode = component.getCurrentNode();
		Set set = TreeStore.collectRootNodes(startNode);
		// Only a null result stops the dialog; an empty set still shows it.
		if (set == null) { return; }
			
		NaviItemPresenter.showItemDialog(AppEnvironment
				.getSettings().getBetaStore(),
		"/Categories/Hints/PaidFuncs/VMM/VMMSyncIsDisabled",
		AppEnvironment.getTreeModel()
		.getSubStore(),true);
	}
}
