/*
 * ActionListener that pastes into the dialog's standard body editor, ignoring the event and
 * leaving all work to the editor's paste method.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ペーストアクション。
 *
 */
final class BodyPasteAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    BodyPasteAction(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.standardEditor.paste();
    }
}
