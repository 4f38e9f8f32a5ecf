/*
 * ActionListener that copies the selection of the dialog's title editor, ignoring the event and
 * leaving all work to its copy method.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * コピーアクション。
 *
 */
final class SwingCopyAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    SwingCopyAction(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.nodeNameEditor.copy();
    }
}
