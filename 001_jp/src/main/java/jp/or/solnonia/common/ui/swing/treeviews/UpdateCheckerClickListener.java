/*
 * Resets the toolbox and opens the tree view's file link dialog with a null argument when the
 * update-check label is clicked and a tree view is attached.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class UpdateCheckerClickListener extends MouseAdapter {
    private MiniToolBox owner;

    UpdateCheckerClickListener(MiniToolBox owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (this.owner.treeView != null) {
        		this.owner.treeView.resetMiniToolBox();
        		this.owner.treeView.showFileLinkDialog(null); 
        }
    }
}
