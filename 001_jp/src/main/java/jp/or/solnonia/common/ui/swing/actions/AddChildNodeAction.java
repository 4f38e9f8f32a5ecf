/*
 * Runs the edit controller's "addChildNode" command on the tree view's last focused node, reaching
 * the tree view through its EditActions owner, and only while that view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.GraphNode;

/**
 * ノードの追加（編集）
 *
 */
final class AddChildNodeAction extends AbstractAction {

	private static final long serialVersionUID = -4456564298559651172L;
	private EditActions owner;
	/**
	 * @param owner 親アクション
	 * @param name Action名
	 */
	AddChildNodeAction(EditActions owner,String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		// ノードEditorでしかイベントを受け付けない
		if (!owner.treeView.isFocusedOrActive()) {
			return;
		}
		GraphNode node;
		// With no focused node, the action does nothing instead of calling the controller.
		if ((node = owner.treeView.getLastFocusedNode()) != null) {
			owner.treeView.getEditController()
					.execute("addChildNode", node, null, false);
		}
	}
}
