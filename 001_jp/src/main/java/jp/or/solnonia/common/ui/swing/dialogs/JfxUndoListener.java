/*
 * Puts every undoable edit from the document it is registered on into standardUndoManager, the
 * same manager the body key handler and undo actions use.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * 本文上でのUndoイベントリスナ。
 *
 */
final class JfxUndoListener implements UndoableEditListener {
    private NodeEditDialog editor;
    
    
    JfxUndoListener(NodeEditDialog r) {
        editor = r;
    }

    public final void undoableEditHappened(UndoableEditEvent evt1) {
        editor.standardUndoManager.addEdit(evt1.getEdit());
    }
}
