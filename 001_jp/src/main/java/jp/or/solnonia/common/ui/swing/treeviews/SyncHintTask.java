/*
 * Runnable that collects search matches from the owner's root node. Whenever the result is
 * non-null, including an empty set, it sends the resource navigator to a fixed hint path under the
 * user preference root.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.prefs.NaviItemHandler;
import jp.or.solnonia.common.util.search.NodeSearchUtil;
import jp.or.solnonia.common.util.search.node.MapNode;

final class SyncHintTask
        implements Runnable {
    
    private TreeViewPanel owner;
    
    SyncHintTask(final TreeViewPanel owner) {
        this.owner = owner;
    }
    
    public final void run() {
        final MapNode rootNode;
        final Set matches;
        
        if ((matches = NodeSearchUtil.collectMatches(rootNode = owner.getRootNode())) != null) {
            NaviItemHandler.navigateToChoice(Logger.getResources().getNavigator(), "/Categories/Hints/PaidFuncs/VMM/VMMSyncIsDisabled",
                    Logger.getUserPrefs().getRoot(), true);
        }
    }
    
}
