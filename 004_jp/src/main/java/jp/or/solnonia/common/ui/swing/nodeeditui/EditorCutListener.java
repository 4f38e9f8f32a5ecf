/*
 * When the bound action fires, moves the body editor's current selection to the system clipboard.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 本文編集欄でのカット操作リスナー。
 */
final class EditorCutListener implements ActionListener {
    private NodeEditDialog editor;

    EditorCutListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.bodyEditor.cut();
    }
}
