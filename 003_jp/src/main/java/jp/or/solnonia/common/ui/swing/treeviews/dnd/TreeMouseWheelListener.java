/*
 * Zooms the tree view with the mouse wheel. A negative rotation zooms in and a positive one zooms
 * out. A zero rotation, or any rotation before the view's visible area is set, is ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;

/**
 * TreeMouseWheelListener: Mouse wheel listener for TreeViewComponent.
 */

final class TreeMouseWheelListener implements MouseWheelListener {

    private TreeViewComponent treeView;
    private TreeViewInputHandler dragState;

    TreeMouseWheelListener(TreeViewInputHandler inputHandler, TreeViewComponent treeViewComponent) {
        this.dragState = inputHandler;
        this.treeView = treeViewComponent;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
    	if (this.treeView.isVisibleAreaSet()) {
    		int rotation = e.getWheelRotation();
    		if (rotation < 0) {
    			this.treeView.zoomIn();
    		} else if (rotation > 0) {
    			this.treeView.zoomOut();
    		}
    	}
    }
}
