/*
 * Redoes the last undone edit in memoUndoManager.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* やり直し操作リスナー。
*/
final class TitleRedoListener implements ActionListener {
    private NodeEditDialog editor;

    TitleRedoListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Checked first because redo throws CannotRedoException when nothing is left to redo.
        if (editor.memoUndoManager.canRedo()) {
            editor.memoUndoManager.redo();
        }
    }
}
