package jp.or.solnonia.common.ui.tree;

/**
 * ノード表示のためのWindowフロントエンド.
 *
 */
public interface NodeWindow {
    /**
     * Windowを再描画する.
     */
    void refresh( );
    
    /**
     * 表示対象のツリービューを設定する.
     * @param v 新しいツリービュー
     */
    void setView( TreeView v );
    
    /**
     * NodeWindow内のノードを設定する.
     * @param n 新しいノード
     */
    void setNode( TreeNode n );
    
    /**
     * 表示モードを設定する.
     * @param visible 表示モード
     */
    void setVisible( boolean visible );
    
    /**
     * Windowが閉じられたかどうかを返す.
     * @return Windowが閉じられた状態の時にtrue
     */
    boolean isClosed( );
}
