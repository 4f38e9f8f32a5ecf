/*
 * ActionListener that undoes one step on the dialog's standardUndoManager when an undo is
 * possible; with nothing to undo it does nothing.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * アンドゥアクションリスナ。
 *
 */
final class JfxUndoAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    JfxUndoAction(NodeEditDialog r) {
        editor = r;
    }
    
    public final void actionPerformed(ActionEvent e) {
        if (editor.standardUndoManager.canUndo()) {
            editor.standardUndoManager.undo();
        }
    }

}
