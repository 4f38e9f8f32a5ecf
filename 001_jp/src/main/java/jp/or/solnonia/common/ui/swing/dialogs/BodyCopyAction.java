/*
 * ActionListener that copies the selection of the dialog's standard body editor, ignoring the
 * event and leaving all work to the editor's copy method.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * コピーアクション。
 *
 */
final class BodyCopyAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    BodyCopyAction(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.standardEditor.copy();
    }
}
