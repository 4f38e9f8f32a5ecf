/*
 * Undoes the last edit in memoUndoManager.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* アンドゥ操作リスナー。
*/
final class TitleUndoListener implements ActionListener {
    private NodeEditDialog editor;

    TitleUndoListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Checked first because undo throws CannotUndoException when nothing is left to undo.
        if (editor.memoUndoManager.canUndo()) {
            editor.memoUndoManager.undo();
        }
    }
}
