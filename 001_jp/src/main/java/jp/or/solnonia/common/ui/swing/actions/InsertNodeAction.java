/*
 * Runs the edit controller's "insertNode" command on the last focused node, only while the tree
 * view is focused or active and a node has focus; it matches AddChildNodeAction except for the
 * command name.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.GraphNode;

final class InsertNodeAction extends AbstractAction {

	private static final long serialVersionUID = -4456564293559651172L;
	private EditActions owner;

	InsertNodeAction(EditActions owner,String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		// ノードEditorでしかイベントを受け付けない
		if (!owner.treeView.isFocusedOrActive()) {
			return;
		}
		GraphNode node;
		if ((node = owner.treeView.getLastFocusedNode()) != null) {
			owner.treeView.getEditController()
					.execute("insertNode", node, null, false);
		}
	}
}
