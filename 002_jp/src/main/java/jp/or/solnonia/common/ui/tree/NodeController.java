package jp.or.solnonia.common.ui.tree;

import jp.or.solnonia.common.util.node.NodeRef;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * コントローラインタフェース.
 *
 */
public interface NodeController {
    /**
     * コントローラに開始を指示する.
     */
    void start( );
    
    /**
     * コントローラに終了を指示する.
     */
    void stop( );
    
    /**
     * ノードリンクをコントローラにアタッチする.
     * @param b ノードリンク
     */
    void attach( NodeLinkApi b );
    
    /**
     * 名前と文字列を指定して判定をおこなう.
     * 
     * @param name 名前
     * @param value 文字列
     * @return 判定結果
     */
    boolean matches( String name, String value );
    
    /**
     * 参照先リンクオブジェクトを設定する.
     * @param ref リンクオブジェクト
     * @see NodeRef
     */
    void setRef( NodeRef ref );
    
    /**
     * ノード状態リスナーを追加する.
     * @param nsl ノード状態リスナー
     */
    void addListener( NodeStateListener nsl );
}
