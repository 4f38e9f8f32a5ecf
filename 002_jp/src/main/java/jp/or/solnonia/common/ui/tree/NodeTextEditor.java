package jp.or.solnonia.common.ui.tree;

/**
 * 簡易エディタ機能のフロントエンド.
 *
 */
public interface NodeTextEditor {
    /**
     * 新しいツリービューを設定する.
     * @param tree 表示先のツリービュー
     */
    void setView( TreeView tree );
    
    /**
     * エディタ上で編集するノードを設定する.
     * @param node ノード
     */
    void setNode( TreeNode node );
    
    /**
     * エディタ上のテキストを設定する.
     * @param text テキスト
     */
    void setText( String text );
    
    /**
     * キャレットをテキスト中の指定位置に移動する. 
     * @param pos キャレット位置
     */
    void setCaretPosition( int pos );
    
    /**
     * エディタの表示を切り替える.
     * @param visible 表示状態
     */
    void setVisible( boolean visible );
    
    /**
     * ウィンドウフォーカス要求を出す. 
     * @return フォーカスを取得できたかどうかを返す
     */
    boolean requestFocusInWindow( );
    
    /**
     * 編集を開始する.
     */
    void beginEdit( );
    
    /**
     * 編集を終了する.
     */
    void endEdit( );
}
