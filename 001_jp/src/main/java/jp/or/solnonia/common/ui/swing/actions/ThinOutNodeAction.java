/*
 * Runs the "thinOutNode" command, with true as its last argument, on the tree view's popupNode
 * rather than the focused node, and only while that view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ThinOutNodeAction extends AbstractAction {

	private static final long serialVersionUID = 9173946246746213781L;
	private EditActions owner;
	
	ThinOutNodeAction(EditActions owner,String name) {
		super(name);
		this.owner = owner;
	}

	/**
	 * ノードの間引き（編集）
	 */
	public final void actionPerformed(ActionEvent e) {
		// ノードEditorでしかイベントを受け付けない
		if (!owner.treeView.isFocusedOrActive()) {
			return;
		}
		// ヒットしたノードでThinOutを実施
		owner.treeView.getEditController()
				.execute("thinOutNode",
						owner.treeView.popupNode, null, true);
	}
}
