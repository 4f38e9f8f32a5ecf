/*
 * ActionListener that undoes one step on the title's nodeNameUndoManager when an undo is possible;
 * with nothing to undo it does nothing.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Undoアクション。
 *
 */
final class SwingUndoAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    SwingUndoAction(NodeEditDialog r) {
        editor = r;
    }
    
    public final void actionPerformed(ActionEvent e) {
        if (editor.nodeNameUndoManager.canUndo()) {
            editor.nodeNameUndoManager.undo();
        }
    }

}
