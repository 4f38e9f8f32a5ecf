/*
 * Action for the dialog's node information button. It sets the owner's pendingShow flag and then,
 * if a node is loaded, opens the static node information dialog placed relative to the edit
 * dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.node.view.Labeled;

final
class NodeInfoActionListener implements ActionListener {

	NodeInfoActionListener ( final NodeEditDialog owner ) {
		this.owner = owner;

	}

	private NodeEditDialog owner;
	@Override
    public
    final
	void actionPerformed (ActionEvent event) {
		// pendingShow is set even when no node is loaded, and the next setVisible call clears it.
		this.owner.pendingShow = true;
		if (this.owner.currentNode == null) {
			return;
		} else {
			Labeled nodeItem = (Labeled) this.owner.currentNode.getItem ();
			NodeEditDialog.showNodeInfo (nodeItem, this.owner.self);
		}
	}

}
