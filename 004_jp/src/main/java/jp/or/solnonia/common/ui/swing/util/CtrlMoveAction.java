/*
 * Handles menu-shortcut plus an arrow key, receiving UP, DOWN, LEFT or RIGHT as the action command
 * and passing it to focusNode; keys are ignored while the inline edit field is visible.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

final class CtrlMoveAction extends AbstractAction {
	private static final long	serialVersionUID	= -1940356829775780847L;
	private TreeViewEditActions	owner				= null;

	CtrlMoveAction(final TreeViewEditActions owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {

		if (owner.component.editField.isVisible()) {
			return;
		}

		AppEnvironment.debugLog(e.getActionCommand());
		owner.component.focusNode(e.getActionCommand());
	}
}
