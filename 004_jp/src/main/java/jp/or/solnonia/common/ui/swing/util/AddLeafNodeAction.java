/*
 * Bound in TreeViewEditActions.populate to menu-shortcut+1 for the whole focused window, so it
 * checks isActiveFocus before calling addChildNode on the hovered element rather than the selected
 * one.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddLeafNodeAction extends AbstractAction {
	private static final long serialVersionUID = -4074491344032221139L;
	private TreeViewEditActions owner = null;

	AddLeafNodeAction(final TreeViewEditActions owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		
		// フォーカスが無い場合は処理しない
		if(!owner.component.isActiveFocus()) {	return;	}

		owner.component.addChildNode(owner.component.hoveredElement);
	}
}
