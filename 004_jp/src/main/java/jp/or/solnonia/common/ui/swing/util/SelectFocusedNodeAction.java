/*
 * Calls focusElementWithOptions on the tree view's selected element, with both option flags false.
 * It acts only when the tree has active focus and the edit field is hidden. TreeViewMenuBar binds
 * it to the J key.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * SelectFocusedNodeAction.
 * <br /><br />
 *
 */
final class SelectFocusedNodeAction extends AbstractAction {

	private static final long serialVersionUID = 4995289760222678276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	SelectFocusedNodeAction(TreeViewMenuBar owner, String name) {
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

		if (owner.component.editField.isVisible()) {
			return;
		}

		// With no selection the call is skipped, so a null element never reaches
		// focusElementWithOptions.
		TWMUIViewTreeElemIntf elem = owner.component.getSelectedElement();

		if (elem != null) {
			owner.component.focusElementWithOptions(
					  elem
					, false
					, false
			);
		}
	}

}
