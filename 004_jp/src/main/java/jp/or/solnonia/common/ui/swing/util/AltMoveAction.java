/*
 * Handles Alt plus an arrow key: populate registers it with the commands UP, DOWN, LEFT and RIGHT,
 * and that command string is logged and passed to panView.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

final class AltMoveAction extends AbstractAction {
	private static final long	serialVersionUID	= -2930356829775780847L;
	private TreeViewEditActions owner = null;

	AltMoveAction(final TreeViewEditActions owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		AppEnvironment.debugLog(e.getActionCommand());
		owner.component.panView(e.getActionCommand());
	}
}
