/*
 * Undoes the most recent body edit kept in bodyUndoManager.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 本文欄でのアンドゥ操作リスナー。
 */
final class EditorUndoListener implements ActionListener {
    private NodeEditDialog editor;

    EditorUndoListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // UndoManager.undo throws CannotUndoException when nothing is left to undo, so canUndo is
        // checked first.
        if (editor.bodyUndoManager.canUndo()) {
            editor.bodyUndoManager.undo();
        }
    }
}
