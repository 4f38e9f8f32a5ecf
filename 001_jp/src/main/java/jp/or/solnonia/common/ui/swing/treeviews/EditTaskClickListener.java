/*
 * Opens the tree view's node detail dialog for the toolbox's current target when the task-edit
 * label is clicked. This happens only while a tree view is attached and the label is enabled, and
 * the toolbox is reset first.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EditTaskClickListener extends MouseAdapter {
    private MiniToolBox owner;

    EditTaskClickListener(MiniToolBox owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (this.owner.treeView != null) {
        	if(this.owner.editTaskLabel.isEnabled()){
        		this.owner.treeView.resetMiniToolBox();
        		this.owner.treeView.showNodeDetailDialog(this.owner.target);
        	}
        }
    }
}
