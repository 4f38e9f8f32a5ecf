/*
 * A Swing action that, when fired, redoes the last undone edit through the undo manager of the
 * component held by its owning UndoRedoActions.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * REDO系のアクションクラス.
 */
final class RedoAction extends AbstractAction {

	private static final long serialVersionUID=-968085043330444123L;
	
	private UndoRedoActions owner;

	RedoAction(UndoRedoActions owner, String memo) {
		super(memo);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		owner.component.getUndoManager().redo();
	}
}
