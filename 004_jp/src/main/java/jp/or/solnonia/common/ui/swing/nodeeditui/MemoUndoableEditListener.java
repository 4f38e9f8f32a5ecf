/*
 * Records every undoable edit from the memo document into the editor's memoUndoManager, which the
 * editor's shortcut plus Z and Y handling later undoes and redoes.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

final class MemoUndoableEditListener implements UndoableEditListener
{
    private NodeEditDialog editor;

    MemoUndoableEditListener(final NodeEditDialog __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void undoableEditHappened(final UndoableEditEvent e)
    {
        this.editor.memoUndoManager.addEdit(e.getEdit());
    }
}
