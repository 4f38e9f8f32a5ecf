/*
 * Hides the parent-relation dialog without calling applyChanges, so edits made in its panel are
 * not written to the node.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ParentRelationCancelListener implements ActionListener {
    private ParentRelationEditDialog owner;

    ParentRelationCancelListener(ParentRelationEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.self.setVisible(false);
    }
}
