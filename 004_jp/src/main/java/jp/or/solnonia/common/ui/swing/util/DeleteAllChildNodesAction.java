/*
 * Issues the "deleteAllChildNode" undo command for the element under the pointer (hoveredElement),
 * not the selected element. It does so only while the tree view has active focus.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * ユーザーインターフェースからの「削除」操作を処理します
 */
final class DeleteAllChildNodesAction extends AbstractAction {
	private static final long serialVersionUID = 473946146736213983L;

	private TreeViewEditActions owner;

	DeleteAllChildNodesAction(TreeViewEditActions owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// ツリービューがフォーカスを持っている場合のみ処理する
		if (!this.owner.component.isActiveFocus()) {
			return;
		}

		this.owner.component.getUndoManager().execute("deleteAllChildNode", this.owner.component.hoveredElement, null, true);
	}
}
