/*
 * Runnable that either wires the owner's edit field into the owner's internal frame or, when the
 * owner has no internal frame, takes the field out of the panel and clears owner.editField.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;

final class InstantEditAttachTask
        implements Runnable {

    private JPanel panel;
    private TreeViewPanel owner;
    

    InstantEditAttachTask(final TreeViewPanel owner, final JPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    public final void run() {
        final GraphNode selected;
        
        if (owner.internalFrame != null) {
            owner.editField.attachTo(owner.self);
            owner.internalFrame.add(panel);
            owner.editField.setLocation(0, 0);
            panel.setLocation(0, 0);
            Logger.log("*** InstantEditField Initialized.", 1);
            
            // With a node selected, the grandparent container is repainted and the field
            // activated. Either way the field is then hidden.
            if ((selected = owner.getSelectedNode()) != null) {
                owner.getParent().getParent().repaint();
                owner.editField.activate();
            }
            
            owner.editField.setVisible(false);
            
        } else {
            // The field is removed while the reference still exists, because the next line nulls
            // it.
            panel.remove(owner.editField);
            owner.editField = null;
        }
    }

}
