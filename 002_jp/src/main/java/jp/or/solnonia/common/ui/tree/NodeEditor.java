package jp.or.solnonia.common.ui.tree;

/**
 * インタラクティブなノード編集のためのフロントエンド.
 */
public interface NodeEditor {
    /**
     * ノード名を設定する.
     * @param name ノードの名前
     */
    void setName( String name );
    
    /**
     * 指定した名前に対して値を設定する.
     * 
     * @param name 名前
     * @param value 設定する値
     */
    void setValue( String name, String value );
    
    /**
     * 現在のノードを保存する.
     */
    void save( );
    
    /**
     * ノードの削除を試みる.
     * @param nodeName 削除したいノード名
     */
    void remove( String nodeName );
    
    /**
     * ウォーカーを返す.
     * @return ウォーカー
     */
    EditWalker getWalker( );
    
    /**
     * 編集機能の準備が整っているかどうかを確認する. 
     * @return 準備ができている場合のみtrue、さもなければfalse
     */
    boolean isReady( );
}
