/*
 * Passes the tree view's selected element to openContainingFolder when the tree has active focus.
 * TreeViewMenuBar binds it to F12, and its refresh enables it for a single node that has a file
 * link or is virtual.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * OpenParentFolderAction.
 * <br /><br />
 *
 */
final class OpenParentFolderAction extends AbstractAction {

	private static final long serialVersionUID = 8965589760222679276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	OpenParentFolderAction(TreeViewMenuBar owner, String name) {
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

		owner.component.openContainingFolder(owner.component.getSelectedElement());
	}

}
