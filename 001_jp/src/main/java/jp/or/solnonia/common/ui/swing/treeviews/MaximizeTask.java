/*
 * Runnable that centers the view on the root node's view, repaints it and then moves focus back to
 * the selected node.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;

final class MaximizeTask
        implements Runnable {
    
    private TreeViewPanel view;
    private MapFrame frame;
    
    
    MaximizeTask(final MapFrame frame, final TreeViewPanel view) {
        this.frame = frame;
        this.view = view;
    }

    
    public final void run() {
        Logger.log("Componnt Maximized...", 1);
        
        view.centerView((GraphNode) view.getRootNode().getView(), true);
        view.repaint();
        view.focusNodeWith(view.getSelectedNode(), false, false);
        
    }
    
}
