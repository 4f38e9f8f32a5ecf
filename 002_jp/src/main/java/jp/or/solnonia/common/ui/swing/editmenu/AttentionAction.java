/*
 * Copies whether the tree view reports the Attention command as checked onto this action's
 * selected flag, so its check box menu item mirrors the node.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 注目マークを切り替えるアクション。 
 *
 */
final class AttentionAction extends AbstractAction {

	/** アクションの構築。 */
	AttentionAction(EditMenu parent) {
		owner = parent;
	}

	/** アクション実行メソッド */
	@Override
	public final void actionPerformed(ActionEvent e) {
		BaseMenu.setOwnerSelected(this, owner.treeView.isActionChecked("Attention"));
	}
	
	/** 本アクションの制御対象のクラス */
	private EditMenu owner = null;

}
