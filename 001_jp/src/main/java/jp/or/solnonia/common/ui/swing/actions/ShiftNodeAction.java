/*
 * Logs the direction command ("UP", "DOWN", "LEFT", "RIGHT") and passes it to nudgeNode;
 * EditActions binds it to Alt plus each arrow key.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class ShiftNodeAction extends AbstractAction {

	private static final long serialVersionUID = -2930356829775780847L;
	
	private EditActions owner;
	
	ShiftNodeAction(EditActions owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Logger.logCommand(e.getActionCommand());
		this.owner.treeView.nudgeNode(e.getActionCommand());
	}
}
