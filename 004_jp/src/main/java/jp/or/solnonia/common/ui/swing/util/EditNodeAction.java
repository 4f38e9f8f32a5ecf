/*
 * Runs the "editNode" undo command on the selected element without a focus check of its own;
 * EditMenu.refresh disables it for multiple selections or virtual nodes.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * ユーザーインターフェースからの「ノード編集」操作を処理します
 */
final class EditNodeAction extends AbstractAction {
	private static final long serialVersionUID = 5506689844518766479L;

	private EditMenu owner = null;

	EditNodeAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.component.getUndoManager().execute("editNode", this.owner.component.getSelectedElement(), null, true);
	}
}
