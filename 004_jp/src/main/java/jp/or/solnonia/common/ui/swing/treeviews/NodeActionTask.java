/*
 * Runnable that imports virtual maps starting from the tree view's current node, through the self
 * component's import handler. A missing self component, import handler or current node makes it
 * return without doing anything.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.swing.treeviews.handlers.VirtualMapImporter;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノード操作用の非同期処理
 * 
 */
final class NodeActionTask implements Runnable {

	private TWMTreeViewComponent component = null;
	
	NodeActionTask(final TWMTreeViewComponent component) {
		
		this.component = component;	
	}
	
	@Override
	public void run() {
		/* 以下、ノードオペレーション */
		if (component.selfComponent != null) {
			VirtualMapImporter importer =
					component.selfComponent.getImportHandler();
			if (importer != null) {
				TWMNode root = component.selfComponent.getCurrentNode(); 
				if (root != null) {
					importer.importVirtualMaps(root);
				}
			}					
		}
	}
}
