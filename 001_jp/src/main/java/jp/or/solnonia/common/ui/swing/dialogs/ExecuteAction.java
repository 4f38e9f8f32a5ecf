/*
 * ActionListener that commits the edits by calling the dialog's applyChanges, ignoring the event;
 * the constructor stores the dialog without a null check.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action of apply retouched content.<br>
 *
 */
final class ExecuteAction implements ActionListener {
    private NodeEditDialog editor;

    ExecuteAction(NodeEditDialog r) {
        // 基本的にnull判定なし シンプルに配置
        editor = r;
    }

    public final void actionPerformed(ActionEvent e) {
        editor.applyChanges();
    }
}
