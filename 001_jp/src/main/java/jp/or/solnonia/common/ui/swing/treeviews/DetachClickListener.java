/*
 * Handles clicks on the mini toolbox's detach label. When the owner has a tree view and the label
 * is enabled, it resets the toolbox and then fires the tree view's "detachAndVirtualize" menu
 * action.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DetachClickListener extends MouseAdapter {
    private MiniToolBox owner;

    DetachClickListener(MiniToolBox owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (this.owner.treeView != null) {
        	if(this.owner.detachLabel.isEnabled()){
        		this.owner.treeView.resetMiniToolBox();
        		this.owner.treeView.getMenus()
        				.getAction("detachAndVirtualize").actionPerformed(null);
        	}
        }
    }
}
