package jp.or.solnonia.common.ui.view;

import jp.or.solnonia.common.ui.tree.TreeNode;

/**
 * ノード選択リスナー.
 */
public interface NodeSelectionListener {
    /**
     * ノード選択時のイベント.
     * 
     * @param node 選択ノード
     */
    void onNodeSelected( TreeNode node );
}
