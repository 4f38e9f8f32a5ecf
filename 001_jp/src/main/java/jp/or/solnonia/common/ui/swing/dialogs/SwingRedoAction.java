/*
 * ActionListener that redoes one step on the title's nodeNameUndoManager when a redo is pending;
 * with nothing to redo it does nothing.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Redoアクション。
 *
 */
final class SwingRedoAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    SwingRedoAction(NodeEditDialog r) {
        editor = r;
    }
    
    public final void actionPerformed(ActionEvent e) {
        if (editor.nodeNameUndoManager.canRedo()) {
            editor.nodeNameUndoManager.redo();
        }
    }
}
