/*
 * Issues the insertParentNode command on the view's selected node through its command handler,
 * returning early when the view is not editable. The controller passed in at construction gives
 * access to the view.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 間にノードを挿入するアクション。 
 *
 */
final class InsertParentNodeAction extends AbstractAction {

	private static final long serialVersionUID = 8306961889421290773L;

	/** アクションの構築. アクションの名前を指定。 */
	InsertParentNodeAction(TreeEditController parent, String name) {
		super(name);
		owner = parent;
	}

	/** アクション実行メソッド */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (!owner.treeView.isEditable()) return;
		owner.treeView.getCommandHandler().executeCommand(
			"insertParentNode", owner.treeView.getSelectedNode(), null, false);
	}
	
	/** 本アクションの制御対象のクラス */
	private TreeEditController owner = null;

}
