/*
 * Starts in-place editing by sending instantEditNode for the view's currentNode rather than the
 * selection. EditMenu binds it to Shift+Enter across the whole focused window.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * その場でノード編集を開始するアクション。 
 *
 */
final class InstantEditAction extends AbstractAction {

	private static final long serialVersionUID = -3190076671374353959L;

	/** アクションの構築. アクションの名前を指定。 */
	InstantEditAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	/** アクション実行メソッド */
	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.getCommandHandler().executeCommand(
			"instantEditNode", owner.treeView.currentNode, null, false);
	}
	
	/** 本アクションの制御対象のクラス */
	private EditMenu owner = null;

}
