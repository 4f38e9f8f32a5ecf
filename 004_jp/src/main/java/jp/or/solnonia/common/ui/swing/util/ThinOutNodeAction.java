/*
 * Runs the "thinOutNode" undo command on the hovered element, only while the tree view has active
 * focus, and passes true as the final flag, as the delete actions do.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ThinOutNodeAction extends AbstractAction {
	private static final long serialVersionUID = 9173946246746213781L;

	private TreeViewEditActions owner;

	ThinOutNodeAction(TreeViewEditActions owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// ツリービューがフォーカスを持っている場合のみ処理する
		if (!this.owner.component.isActiveFocus()) {
			return;
		}

		this.owner.component.getUndoManager().execute("thinOutNode", this.owner.component.hoveredElement, null, true);
	}
}
