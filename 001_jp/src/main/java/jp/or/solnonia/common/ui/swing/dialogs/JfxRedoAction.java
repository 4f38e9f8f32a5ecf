/*
 * ActionListener that redoes one step on the dialog's standardUndoManager when a redo is pending;
 * with nothing to redo it does nothing.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * リドゥアクションリスナ。
 *
 */
final class JfxRedoAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    JfxRedoAction(NodeEditDialog r) {
        editor = r;
    }
    
    public final void actionPerformed(ActionEvent e) {
        if (editor.standardUndoManager.canRedo()) {
            editor.standardUndoManager.redo();
        }
    }
}
