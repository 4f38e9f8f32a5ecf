/*
 * Feeds every undoable edit from the inline editor's document into its UndoManager, which the key
 * listener's shortcut undo and redo then use.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

final class UndoEditListener implements UndoableEditListener {
    private NodeInlineEditor owner;

    UndoEditListener(NodeInlineEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void undoableEditHappened(UndoableEditEvent e) {
        this.owner.undoManager.addEdit(e.getEdit());
    }
}
