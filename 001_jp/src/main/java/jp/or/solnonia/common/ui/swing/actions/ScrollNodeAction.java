/*
 * Logs the action command and passes it to selectSelf; EditActions binds Shift plus each arrow key
 * with the commands "UP", "DOWN", "LEFT" and "RIGHT".
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class ScrollNodeAction extends AbstractAction {

	private static final long serialVersionUID = -2940356829775780847L;
	
	private EditActions owner;
	
	ScrollNodeAction(EditActions owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Logger.logCommand(e.getActionCommand());
		this.owner.treeView.selectSelf(e.getActionCommand());
	}
}
