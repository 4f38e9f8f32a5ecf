/*
 * Sets the expansion of the tree view's selected element. It acts only when the tree has active
 * focus and the edit field is hidden. TreeViewMenuBar binds it to the slash key.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * OpenCloseBranchAction.
 * <br /><br />
 *
 */
final class OpenCloseBranchAction extends AbstractAction {

	private static final long serialVersionUID = 1998289760222679276L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	OpenCloseBranchAction(TreeViewMenuBar owner, String name) {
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

		// 選択ノードを取得
		TWMUIViewTreeElemIntf elem = owner.component.getSelectedElement();
		if (elem != null) {
			// The flag passed is the negation of the element's read-only state, so a read-only
			// element is collapsed and any other is expanded. The result does not depend on the
			// element's current expansion.
			owner.component.setElementExpanded(elem, !elem.isReadOnly());
		}
	}
}
