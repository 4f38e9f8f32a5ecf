/*
 * Passes the tree view's selected element to openElement, doing nothing unless the tree view has
 * active focus. TreeViewMenuBar binds this action to the space key and enables it only for a
 * single selection.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * DetailOpenAction（システム判断で開く、スペースキーで開く）
 * <br /><br />
 *
 */
final class DetailOpenAction extends AbstractAction {

	private static final long serialVersionUID = 4225729741025365121L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	DetailOpenAction(TreeViewMenuBar owner, String name) {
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

		owner.component.openElement(owner.component.getSelectedElement());
	}


}
