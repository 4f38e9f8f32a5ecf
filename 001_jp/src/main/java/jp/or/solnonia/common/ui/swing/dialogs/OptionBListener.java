/*
 * Stores the inverse of the treat-as-section checkbox as the current node's non-section flag, so a
 * checked box means setNonSection(false), then marks the options as modified. Nothing happens when
 * there is no current node or its options are not editable.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * Callback of section option.<br>
 *
 */
final class OptionBListener implements ChangeListener {
    private NodeEditDialog editor;

    OptionBListener(NodeEditDialog r) {
        // 基本的にnull判定なし シンプルに配置
        editor = r;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        if (editor.currentNode != null) {
            MapNode mapNode = (MapNode)editor.currentNode.getData();
            if (mapNode.isOptionEditable()) {
                DataModelTree tree = (DataModelTree) mapNode;
                tree.setNonSection(!editor.treatAsSectionCheck.isSelected());
                editor.setOptionsModified(true);
            }
        }
    }
}
