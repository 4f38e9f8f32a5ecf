/*
 * Deletes the focused node only after TreeViewActions.detachAndSave has saved it: a non-null
 * returned path is taken as success, and only then is deleteNode dispatched, so a failed save
 * leaves the tree unchanged.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.model.ConfigSource;

/**
 * 選択中のMindMapテーブルノードを切り離して保存した後、ツリーから削除するアクション。
 * 
 *
 */
final class DeleteNodeAction extends AbstractAction {

	// Field.
	private static final long serialVersionUID = -633049705816114078L;

	/** 参照 */
	private TreeViewActions o;
	
	/**
	 * Constructer.
	 * 
	 * @param owner TreeViewActions
	 * @param shortcutKeyName ショートカットキー名
	 */
	DeleteNodeAction(final TreeViewActions owner, final String shortcutKeyName){

		super(shortcutKeyName);
		
		o = owner;
	}
	
	/**
	 * Push 'Delete Node' menu.
	 */
	@Override
	public final void actionPerformed(final ActionEvent ae) {
		
		// Read once so that the saved node and the deleted node are the same.
		ConfigSource currentRefNode = o.view.focusedNode;
		String filePath = o.detachAndSave(currentRefNode);
		if( filePath != null){
			o.view.getCommandDispatcher().dispatch("deleteNode", currentRefNode, null, true);
		}
	}
}
