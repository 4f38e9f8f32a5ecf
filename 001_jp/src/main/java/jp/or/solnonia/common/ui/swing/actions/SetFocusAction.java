/*
 * Calls the tree view's addChildNode on the popup menu's node, only while the view is focused or
 * active; it is bound window-wide to the shortcut mask plus 1.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SetFocusAction extends AbstractAction {

	private static final long serialVersionUID = -4074491344032221139L;
	
	private EditActions owner;

	SetFocusAction(EditActions owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!this.owner.treeView.isFocusedOrActive()) return;
		
		this.owner.treeView.addChildNode(this.owner.treeView.popupNode);
	}
}
