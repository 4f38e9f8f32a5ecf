/*
 * Passes the tree view's selected element to openLink when the tree has active focus.
 * TreeViewMenuBar binds it to F11, and its refresh enables it for a single node that has a file or
 * URL link.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * OpenExtLinkAction.
 * <br /><br />
 *
 */
final class OpenExtLinkAction extends AbstractAction {

	private static final long serialVersionUID = 8999589760222679276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	OpenExtLinkAction(TreeViewMenuBar owner, String name) {
		super(name);
		this.owner = owner;
	}


	/**
	 * @{inherit}
	 *
	 * @param e ActionEvent
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		if (!owner.component.isActiveFocus()) {
			return;
		}

		owner.component.openLink(owner.component.getSelectedElement());
	}

}
