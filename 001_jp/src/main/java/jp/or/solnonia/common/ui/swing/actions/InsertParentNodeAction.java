/*
 * Runs the edit controller's "insertParentNode" command on the tree view's last focused node, only
 * while that view is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.GraphNode;

final class InsertParentNodeAction extends AbstractAction {

	private static final long serialVersionUID = 8306961889421290773L;
	private EditActions owner;
	InsertParentNodeAction(EditActions owner,String name) {
		super(name);
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		// ノードEditorでしかイベントを受け付けない
		if (!owner.treeView.isFocusedOrActive()) {
			return;
		}
		// Unlike InsertNodeAction there is no null test here; whatever getLastFocusedNode returns
		// goes to execute.
		GraphNode node = owner.treeView.getLastFocusedNode();
		owner.treeView.getEditController()
				.execute("insertParentNode", node, null,
						false);

	}
}
