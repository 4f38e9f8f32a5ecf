/*
 * When the bound action fires, moves the title editor's selection to the system clipboard.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* 表題編集欄でのカット操作リスナー。
*/
final class TitleCutListener implements ActionListener {
    private NodeEditDialog editor;

    TitleCutListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.nameEditor.cut();
    }
}
