/*
 * Focuses a node using the direction in the action command ("UP", "DOWN", "LEFT", "RIGHT"), bound
 * to the shortcut mask plus the arrow keys; it does nothing while the edit field is visible.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class NavigateAction extends AbstractAction {

	private static final long serialVersionUID = -1940356829775780847L;
	
	private EditActions owner;
	
	NavigateAction(EditActions owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (this.owner.treeView.editField.isVisible()) return;
		Logger.logCommand(e.getActionCommand());
		this.owner.treeView.focusNodeById(e.getActionCommand());
	}
}
