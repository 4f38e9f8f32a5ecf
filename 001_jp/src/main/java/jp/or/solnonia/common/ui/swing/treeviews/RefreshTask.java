/*
 * Runnable that re-imports the subtree under the owner's root node into its node viewer; it does
 * nothing if owner.self, the viewer or the root is null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.swing.treeviews.dnd.MapImporter;
import jp.or.solnonia.common.util.search.node.MapNode;

final class RefreshTask
        implements Runnable {
    
    private TreeViewPanel owner;
    
    RefreshTask(final TreeViewPanel owner) {
        this.owner = owner;
    }
    
    public final void run() {
		final MapImporter mapImporter;
		final MapNode nodes;
		if (owner.self != null) {
			if ((mapImporter = owner.self.getNodeViewer()) != null) {
				if ((nodes = owner.self.getRootNode()) != null) {
					mapImporter.importSubtree(nodes);
				}
			}
		}
    }
    
}
