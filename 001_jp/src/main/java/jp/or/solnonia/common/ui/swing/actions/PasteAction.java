/*
 * Pastes through the "pasteNode" edit command onto the tree view's history node, after clearing
 * the mini tool box.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PasteAction extends AbstractAction {
	private static final long serialVersionUID = -7245012120785286386L;
	
	private EditActions owner;
	
	PasteAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Needed because the paste shortcut is bound for the whole focused window.
		if(!this.owner.treeView.isFocusedOrActive()) return;
		owner.treeView.resetMiniToolBox();
		owner.treeView.getEditController().execute("pasteNode", this.owner.treeView.getHistoryNode(), null, false);
	}
}
