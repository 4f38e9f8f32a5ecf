/*
 * Copies through the edit controller's "copyNode" command, applied to the tree view's history
 * node.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction extends AbstractAction {
	private static final long serialVersionUID = -1614351666941879292L;
	
	private EditActions owner;
	
	CopyAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// EditActions binds this key for the whole focused window, so this guard stops it while
		// this view is neither focused nor active.
		if(!this.owner.treeView.isFocusedOrActive()) return;
		owner.treeView.getEditController().execute("copyNode",
				this.owner.treeView.getHistoryNode(), null, false);
	}
}
