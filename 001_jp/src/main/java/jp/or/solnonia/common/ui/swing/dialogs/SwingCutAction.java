/*
 * ActionListener that cuts the selection of the dialog's title editor, ignoring the event and
 * leaving all work to its cut method.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * カットアクション。
 *
 */
final class SwingCutAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    SwingCutAction(NodeEditDialog r) {
        editor = r;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.nodeNameEditor.cut();
    }
}
