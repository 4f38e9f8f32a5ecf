/*
 * Handles plain arrow keys that populate binds with the commands UP, DOWN, LEFT and RIGHT; the
 * command is logged and then passed to selectNode.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

final class MoveAction extends AbstractAction {
	private static final long	serialVersionUID	= -2730356829775780847L;
	private TreeViewEditActions owner = null;

	MoveAction(final TreeViewEditActions owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		AppEnvironment.debugLog(e.getActionCommand());
		owner.component.selectNode(e.getActionCommand());
	}
}
