/*
 * Runs the "insertParentNode" undo command on the selected element, but only while the tree view
 * has active focus.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 親ノード作成の動作を実装。
 */
final class InsertParentNodeAction extends AbstractAction {
	private static final long serialVersionUID = 8306961889421290773L;

	private TreeViewEditActions owner;

	InsertParentNodeAction(TreeViewEditActions owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (!this.owner.component.isActiveFocus())
			return;
		// The last argument is false, as in the other insert actions, whereas the delete actions
		// pass true.
		this.owner.component.getUndoManager().execute("insertParentNode", this.owner.component.getSelectedElement(), null, false);
	}
}
