package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * UNDO系のアクションクラス.
 */
final class UndoAction extends AbstractAction {

	private static final long serialVersionUID=-1919585384681252703L;
	
	/**
	 * オーナークラス
	 */
	private UndoRedoActions owner;

	/**
	 * バインド.
	 * 
	 * @param owner アクションの親メニュー
	 * @param memo  アクションの表示セリフ
	 */
	UndoAction (UndoRedoActions owner, String memo) {
		super(memo);
		this.owner = owner;
	}

	/**
	 * {@inheritDoc}
	 *<p><b>■</b>
	 * UndoManagerで直前の操作を元に戻す.
	 *</p> */
	@Override
	public final void actionPerformed(ActionEvent ev) {
		// Goes through the owner to the component's undo manager; UndoRedoActions.refresh enables
		// this action only when canUndo is true.
		owner.component.getUndoManager().undo();
	}
}
