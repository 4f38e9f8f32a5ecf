/*
 * Sends the insertNode command for the selected node to the tree view's command handler, with no
 * extra argument and the last flag false. The view is reached through the TreeEditController given
 * at construction.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.tree.TreeNode;

/**
 * ノードを追加するアクション。 
 *
 */
final class InsertNodeAction extends AbstractAction {

	private static final long serialVersionUID = -4456564293559651172L;

	/** アクションの構築. アクションの名前を指定。 */
	InsertNodeAction(TreeEditController parent, String name) {
		super(name);
		owner = parent;
	}

	/** アクション実行メソッド */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Skipped when the view is not editable or nothing is selected.
		if (!owner.treeView.isEditable()) return;
		TreeNode node = owner.treeView.getSelectedNode();
		if (node != null) {
			owner.treeView.getCommandHandler().executeCommand(
				"insertNode", node, null, false);
		}
	}
	
	/** 本アクションの制御対象のクラス */
	private TreeEditController owner = null;

}
