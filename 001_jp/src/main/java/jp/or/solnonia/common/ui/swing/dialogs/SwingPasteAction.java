/*
 * ActionListener that pastes into the dialog's title editor, ignoring the event and leaving all
 * work to the editor's own paste method.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ペーストアクション。
 *
 */
final class SwingPasteAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    SwingPasteAction(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.nodeNameEditor.paste();
    }
}
