/*
 * Handles the insert-node command. When the tree view has focus and an element is selected, it
 * runs the "insertNode" undo command on that element.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * ユーザーインターフェースからの「挿入」操作を処理します
 */
final class InsertNodeAction extends AbstractAction {

	private static final long serialVersionUID = -4456564293559651172L;
	
	private TreeViewEditActions owner;

	InsertNodeAction(TreeViewEditActions owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		// ツリービューがフォーカスを持っている場合のみ処理する
		if (!this.owner.component.isActiveFocus()) {
			return;
		}

		// 選択されたノード
		TWMUIViewTreeElemIntf node = this.owner.component.getSelectedElement();
		if (node == null) {
			// A null selection gives no insertion point, so the command is skipped rather than
			// being given a null element.
			return;
		}

		this.owner.component.getUndoManager().execute("insertNode", node, null, false);

	}

}
