package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * Callback of section number option.<br>
 *
 */
final class NoSecNumOptionListener implements ChangeListener {
    private NodeEditDialog editor;

    NoSecNumOptionListener(NodeEditDialog r) {
        // 基本的にnull判定なし シンプルに配置
        editor = r;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        if (editor.currentNode != null) {
            // The node's data must be a MapNode, and an editable one a DataModelTree, or these
            // casts throw.
            MapNode mapNode = (MapNode)editor.currentNode.getData();
            if (mapNode.isOptionEditable()) {
                DataModelTree tree = (DataModelTree) mapNode;
                tree.setAttribute("System.Serialize", "NoSecNumWithTitle", editor.noSectionNumCheck.isSelected());
                editor.setOptionsModified(true);
            }
        }
    }
    
}
