/*
 * Opens navigation over the tree view's history nodes, with an empty string as the first argument,
 * when the H key or the menu item fires.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class ReferHistoryAction extends AbstractAction {

	private static final long serialVersionUID = 297394646746213781L;
	
	private EditActions owner;
	
	ReferHistoryAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!this.owner.treeView.isFocusedOrActive()) return;
		// Also skipped while the edit field is visible, because the binding is a bare H with no
		// modifier.
		if (this.owner.treeView.editField.isVisible()) return;
		Logger.log("Refer History",1);
		this.owner.treeView.navigate("", this.owner.treeView.getHistoryNodes());
	}
}
