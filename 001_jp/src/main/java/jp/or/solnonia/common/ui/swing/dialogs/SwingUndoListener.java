/*
 * Records each undoable edit from the document it is registered on into nodeNameUndoManager, the
 * title history used by EditorKeyHandler and the Swing undo actions.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * スウィングコンポーネント上でのUndoイベントリスナ。
 *
 */
final class SwingUndoListener implements UndoableEditListener {
    private NodeEditDialog editor;
    
    
    SwingUndoListener(NodeEditDialog r) {
        editor = r;
    }

    public final void undoableEditHappened(UndoableEditEvent evt1) {
        editor.nodeNameUndoManager.addEdit(evt1.getEdit());
    }
}
