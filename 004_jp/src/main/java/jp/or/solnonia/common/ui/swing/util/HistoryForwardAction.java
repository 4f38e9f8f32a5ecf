/*
 * Steps the tree view forward through its navigation history. It acts only when the tree has
 * active focus and its edit field is hidden. TreeViewMenuBar binds it to '>', Shift+'<' and
 * Shift+period.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * HistoryForwardAction.
 * <br /><br />
 *
 */
final class HistoryForwardAction extends AbstractAction {

	private static final long serialVersionUID = 1998289767222679276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	HistoryForwardAction(TreeViewMenuBar owner, String name) {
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

		// While the edit field is showing, these keys must not navigate away from the node on
		// screen, so the action returns early.
		if (owner.component.editField.isVisible()) {
			return;
		}

		owner.component.navigateForward();
	}
}
