/*
 * Reacts to the frame's maximum property. Maximizing routes through MapFrame.onResize to resize
 * the pane and view, and restoring re-centers the view with no target node.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;

final class MaximumListener implements java.beans.PropertyChangeListener {
    MaximumListener(MapFrame f) {
        frame = f;
    }
    
    private MapFrame frame = null;
    
    @Override
    public final void propertyChange(final java.beans.PropertyChangeEvent pvt) {
        if (pvt.getPropertyName().equals("maximum")) {
            // The event source is the frame itself, so isMaximum reflects the new state.
            if (((javax.swing.JInternalFrame)pvt.getSource()).isMaximum()) {
                Logger.log("InternalFrame is maximized.", 1);
                frame.onResize();
            } else {
                Logger.log("InternalFrame is canceled for maximize.", 1);
				// The view may already have been cleared by dispose.
				if (frame.view != null) {
					frame.view.centerView((GraphNode)null, true);
				}
			}
		} else if (pvt.getPropertyName().equals("minimum")) {
			// 最小化時の処理はない
		}
    }
}
