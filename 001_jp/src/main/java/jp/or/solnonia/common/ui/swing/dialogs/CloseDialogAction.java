/*
 * Close-button handler that saves the node while the edit target is still set, then clears the
 * target with null and hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ダイアログクローズアクション。
 *
 */
final class CloseDialogAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    CloseDialogAction(NodeEditDialog r) {
        editor = r;
    }

    public final void actionPerformed(ActionEvent e) {
        editor.saveNode();
        editor.setEditTarget(null);
        
        editor.self.setVisible(false);
    }
}
