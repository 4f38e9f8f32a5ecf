/*
 * Opens a new modal TaskEditDialog for the dialog's current node, placed relative to the edit
 * dialog and not resizable. Nothing opens when there is no node or it has no MapNode data. Each
 * click replaces editor.editorHelper with a fresh dialog.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 補助ダイアログ起動。
 *
 */
final class OpenItemDialogAction implements ActionListener {
    private NodeEditDialog editor;
    
    
    OpenItemDialogAction(NodeEditDialog r) {
        editor = r;
    }

    public final void actionPerformed(ActionEvent e) {
        GraphNode currentNode = editor.getNode();
        MapNode mapNode = currentNode != null ? (MapNode) currentNode.getData() : null;
        if (currentNode != null && mapNode != null) {

            // ダイアログを新規起動
            editor.editorHelper = new TaskEditDialog();
            
            // 選択状態のノードを引き渡し
            editor.editorHelper.setNode(currentNode);
            editor.editorHelper.setLocationRelativeTo(editor.self);
            editor.editorHelper.setResizable(false);
            
            // モーダルで起動
            editor.editorHelper.setModal(true);
            
            // The dialog is modal, so setVisible blocks here until the helper dialog is closed.
            editor.editorHelper.setVisible(true);
            
        }
        
    }
}
