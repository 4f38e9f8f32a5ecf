/*
 * Pastes the clipboard contents into the title editor, replacing any selection.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* 表題編集欄でのペースト操作リスナー。
*/
final class TitlePasteListener implements ActionListener {
    private NodeEditDialog editor;

    TitlePasteListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.nameEditor.paste();
    }
}
