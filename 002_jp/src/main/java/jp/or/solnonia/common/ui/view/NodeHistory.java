/*
 * Keeps a short selection history. pushNode shifts the current node into previousNode and makes
 * the given node current, while lastNode remembers the most recent non-null node pushed. reset
 * pushes null, so current becomes null and previous keeps the old current, and then clears
 * lastNode. index is a separate value that the class only stores and returns.
 */
package jp.or.solnonia.common.ui.view;

import jp.or.solnonia.common.ui.tree.TreeNode;

/**
 * ノードの選択履歴管理のクラス.
 */
public final class NodeHistory {
    
    private TreeNode previousNode;
    
    private TreeNode currentNode;
    
    private TreeNode lastNode;
    
    private int index;
    
    /**
     * コンストラクタ.
     */
    public NodeHistory( ) {
        reset( );
        // index is set after reset, so it starts at -1; reset itself leaves index unchanged.
        this.index = -1;
    }
    
    /**
     * 履歴をリセットする.
     */
    public final void reset( ) {
        pushNode( null );
        lastNode = null;
    }
    
    /**
     * 現在のノードを取得する.
     * @return 現在のノード
     */
    public final TreeNode getCurrentNode( ) {
        return currentNode;
    }
    
    /**
     * 最後に選択したノードを取得する.
     * @return 最後に選択したノード
     */
    public final TreeNode getLastNode( ) {
        return lastNode;
    }
    
    /**
     * 添え字を設定する.
     * @param newIndex 添え字
     */
    public final void setIndex( final int newIndex ) {
        this.index = newIndex;
    }
    
    /**
     * 添え字を返す.
     * @return 添え字
     */
    public final int getIndex( ) {
        return index;
    }
    
    /**
     * ノードを選択する.<br>
     * nullの指定は現在のノードのクリア.
     * 
     * @param node 選択したノード
     */
    public final void pushNode( final TreeNode node ) {
        previousNode = currentNode;
        currentNode = node;
        // Pushing null clears the current node but keeps lastNode, so getLastNode still returns
        // the last real selection until reset.
        if ( node != null ) {
            lastNode = node;
        }
    }
}
