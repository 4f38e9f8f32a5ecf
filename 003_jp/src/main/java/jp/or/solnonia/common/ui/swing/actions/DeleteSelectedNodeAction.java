package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 選択中のMindMapテーブルノードをツリーから削除するアクション。
 * 
 *
 */
final class DeleteSelectedNodeAction extends AbstractAction {

	// Field.
	private static final long serialVersionUID = 9173946146746213781L;

	/** 参照 */
	private TreeViewActions ta;
	
	/**
	 * Constructer.
	 * 
	 * @param owner TreeViewActions
	 * @param shortcutKeyName ショートカットキー名
	 */
	DeleteSelectedNodeAction(final TreeViewActions owner, final String shortcutKeyName){

		// The shortcut key name becomes the action's Name property, which Swing shows as menu
		// text.
		super(shortcutKeyName);
		
		// The owner supplies the view, its selection and its command dispatcher.
		ta = owner;
	}
	
	/**
	 * Push 'Delete Selected Node' menu.
	 */
	@Override
	public final void actionPerformed(final ActionEvent ae) {
		
	    // 実行できない状態なら何もしない。
		if(!ta.view.hasFocusOrPaste()){return;}

		// 選択中ノードの削除を要求する。
		ta.view.getCommandDispatcher().dispatch("deleteNode", ta.view.getSelectedNode(), null, true);
	}
}
