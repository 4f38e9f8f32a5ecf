/*
 * Passes the tree view's selected element to openVirtualLink when the tree has active focus.
 * TreeViewMenuBar binds it to F9, and its refresh enables it only for a single virtual node.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * OpenEntityAction.
 * <br /><br />
 *
 */
final class OpenEntityAction extends AbstractAction {

	private static final long serialVersionUID = 4995589760222679276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	OpenEntityAction(TreeViewMenuBar owner, String name) {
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

		owner.component.openVirtualLink(owner.component.getSelectedElement());
	}

}
