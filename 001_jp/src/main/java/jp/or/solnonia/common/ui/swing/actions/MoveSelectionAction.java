/*
 * Logs the action command and moves the selection in that direction; EditActions sets the command
 * to "UP", "DOWN", "LEFT" or "RIGHT" for the plain arrow keys.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class MoveSelectionAction extends AbstractAction {

	private static final long serialVersionUID = -2730356829775780847L;
	
	private EditActions owner;
	
	MoveSelectionAction(EditActions owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Logger.logCommand(e.getActionCommand());
		this.owner.treeView.selectByDirection(e.getActionCommand());
	}
}
