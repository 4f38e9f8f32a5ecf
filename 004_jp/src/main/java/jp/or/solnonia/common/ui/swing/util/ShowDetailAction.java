/*
 * Passes the tree view's selected element to showDetailView when the tree has active focus.
 * TreeViewMenuBar binds it to D and menu-shortcut+H, and disables it when several elements are
 * selected.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * ShowDetailAction.
 * <br /><br />
 *
 */
final class ShowDetailAction extends AbstractAction {

	private static final long serialVersionUID = 6608009700443082558L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	ShowDetailAction(TreeViewMenuBar owner, String name) {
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

		owner.component.showDetailView(owner.component.getSelectedElement());
	}

}
