/*
 * Adds each undoable edit reported by the watched document to bodyUndoManager. EditorUndoListener
 * and EditorRedoListener then step through those edits.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * 本文欄でのアンドゥ・やり直し操作用リスナー。
 */
final class EditorUndoableEditListener implements UndoableEditListener {
    private NodeEditDialog editor;

    EditorUndoableEditListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void undoableEditHappened(UndoableEditEvent e) {
        editor.bodyUndoManager.addEdit(e.getEdit());
    }
}
