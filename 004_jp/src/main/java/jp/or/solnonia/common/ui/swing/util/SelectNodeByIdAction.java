/*
 * When the tree view has active focus, opens a new TWMSelectNodeByIdDialog placed relative to the
 * tree view and attached to it. TreeViewMenuBar binds it to menu-shortcut+Shift+F.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMSelectNodeByIdDialog;

/**
 * SelectNodeByIdAction.
 * <br /><br />
 *
 */
final class SelectNodeByIdAction extends AbstractAction {

	private static final long serialVersionUID = 4995289760222679276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	SelectNodeByIdAction(TreeViewMenuBar owner, String name) {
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

		TWMSelectNodeByIdDialog uiNodeById = new TWMSelectNodeByIdDialog();
		uiNodeById.setLocationRelativeTo(owner.component);
		// The tree view is attached before setVisible, so the dialog already holds it when it
		// appears. A new dialog is built on every invocation.
		uiNodeById.setTreeView(owner.component);
		uiNodeById.setVisible(true);
	}

}
