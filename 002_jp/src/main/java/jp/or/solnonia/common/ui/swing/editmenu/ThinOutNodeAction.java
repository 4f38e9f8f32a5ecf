/*
 * Sends thinOutNode to the view's command handler for currentNode with the last flag true, but
 * only when the view is editable.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 
 * ノードの間引きを実行するアクション。 
 *
 */
final class ThinOutNodeAction extends AbstractAction {

	private static final long serialVersionUID = 9173946246746213781L;

	/** アクションの構築. アクションの名前を指定。 */
	ThinOutNodeAction(TreeEditController parent, String name) {
		super(name);
		owner = parent;
	}

	/** アクション実行メソッド */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (!owner.treeView.isEditable()) return;
		// Uses currentNode rather than the selection, so the target is the node most recently set
		// as current in the view.
		owner.treeView.getCommandHandler().executeCommand(
			"thinOutNode", owner.treeView.currentNode, null, true);
	}
	
	/** 本アクションの制御対象のクラス */
	private TreeEditController owner = null;

}
