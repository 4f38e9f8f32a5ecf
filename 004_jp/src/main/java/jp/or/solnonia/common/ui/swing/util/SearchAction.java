/*
 * Logs and calls openSearch; it is bound to menu-shortcut+F with
 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires when focus is on the tree component or any
 * component inside it.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

final class SearchAction extends AbstractAction {
	private static final long	serialVersionUID	= 217394646746213781L;

	private TreeViewEditActions owner = null;

	SearchAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		AppEnvironment.logDebug("Search",1);
		owner.component.openSearch();
	}
}
