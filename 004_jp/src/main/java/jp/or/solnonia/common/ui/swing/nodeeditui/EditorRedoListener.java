/*
 * Redoes the most recently undone body edit kept in bodyUndoManager.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 本文欄でのやり直し操作リスナー。
 */
final class EditorRedoListener implements ActionListener {
    private NodeEditDialog editor;

    EditorRedoListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // UndoManager.redo throws CannotRedoException when nothing is left to redo, so canRedo is
        // checked first.
        if (editor.bodyUndoManager.canRedo()) {
            editor.bodyUndoManager.redo();
        }
    }
}
