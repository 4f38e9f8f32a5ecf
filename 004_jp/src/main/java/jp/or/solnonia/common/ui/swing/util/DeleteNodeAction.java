/*
 * Issues the "deleteNode" undo command for the element returned by getTopElem, only while the tree
 * view has active focus. Unlike the insert actions, it passes true as the last argument.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteNodeAction extends AbstractAction {
	private static final long serialVersionUID = 9173946146746213781L;

	private TreeViewEditActions owner;

	DeleteNodeAction(TreeViewEditActions owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// ツリービューがフォーカスを持っている場合のみ処理する
		if (!this.owner.component.isActiveFocus()) {
			return;
		}

		this.owner.component.getUndoManager().execute("deleteNode", this.owner.component.getTopElem(), null, true);
	}
}
