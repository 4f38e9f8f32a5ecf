/*
 * ActionListener that cuts the selection of the dialog's standard body editor, ignoring the event
 * and leaving all work to the editor's cut method.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * カットアクション。
 *
 */
final class BodyCutAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    BodyCutAction(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.standardEditor.cut();
    }
}
