/*
 * When the bound action fires, copies the title editor's selection to the system clipboard.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* 表題編集欄でのコピー操作リスナー。
*/
final class TitleCopyListener implements ActionListener {
    private NodeEditDialog editor;

    TitleCopyListener(NodeEditDialog ed) {
        this.editor = ed;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        editor.nameEditor.copy();
    }
}
