/*
 * Runs the "deleteAllChildNode" edit command on the node the popup menu was opened on, not on the
 * history node, passing true as the last argument; Alt+Delete triggers it.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAllChildrenAction extends AbstractAction {
	private static final long serialVersionUID = 473946146736213983L;
	
	private EditActions owner;
	
	DeleteAllChildrenAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!this.owner.treeView.isFocusedOrActive()) return;
		owner.treeView.getEditController().execute("deleteAllChildNode",
				this.owner.treeView.popupNode ,null, true);
	}
}
