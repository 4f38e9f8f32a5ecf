package jp.or.solnonia.common.ui.tree;

/**
 * ノード状態リスナーインタフェース.
 */
public interface NodeStateListener {
    /**
     * ノード追加時に呼び出される.
     * 
     * @param n 追加されたノード
     */
    void onNodeAdded( TreeNode n );
    
    /**
     * ノード削除時に呼び出される.
     * 
     * @param n 削除されたノード
     */
    void onNodeRemoved( TreeNode n );
}
