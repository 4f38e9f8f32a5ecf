/*
 * Pastes the clipboard contents into the body editor, replacing any selection.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 本文編集欄でのペースト操作リスナー。
 */
final class EditorPasteListener implements ActionListener {
    private NodeEditDialog editor;

    EditorPasteListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.bodyEditor.paste();
    }
}
