/*
 * Deletes through the "deleteNode" edit command on the history node, passing true as the last
 * argument where copy and paste pass false; EditActions disables it on the root of the "Main"
 * tree.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAction extends AbstractAction {
	private static final long serialVersionUID = 9173946146746213781L;
	
	private EditActions owner;
	
	DeleteAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!this.owner.treeView.isFocusedOrActive()) return;
		owner.treeView.getEditController().execute("deleteNode",
				this.owner.treeView.getHistoryNode() ,null, true);
	}
}
